/*
 * Empty abstract base that CarKeyService extends; it adds no members.
 */
package com.vivo.carkey;

public abstract class CarKeyServiceBase {

}
