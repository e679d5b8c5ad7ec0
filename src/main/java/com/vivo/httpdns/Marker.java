/*
 * Annotation with no members, kept in class files by default.
 */
package com.vivo.httpdns;

public @interface Marker {

}
