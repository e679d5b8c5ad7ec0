/*
 * Maps a numeric animation type to the ordered frames of an animation, either as packaged drawable
 * resource ids or as image files found on disk, and adds a null-or-empty array check. Types 1, 2,
 * 3, 4 and 8 are answered from compiled resource lists by getFrameResIds, while type 7 is answered
 * only by getResourcePaths, which probes a folder for consecutively numbered images. Neither
 * method keeps state between calls, and each call builds and returns a new list. A caller must
 * pick the method that matches the type, because getFrameResIds returns null for 7 and
 * getResourcePaths returns an empty list for every type but 7.
 */
package com.vivo.agent.base.util;

import com.vivo.agent.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields; every method is static and works only from its arguments and, for type 7, the
 * file system.
 */
public class ResourceUtil {

    /**
     * True only for a non-null array with at least one element; null and zero-length arrays both
     * give false. Because T must be a reference type, primitive arrays such as int[] cannot be
     * passed, while boxed arrays such as Integer[] can. Elements are not inspected, so new
     * String[]{null} gives true.
     */
    public static <T> boolean isNotEmpty(T[] array) {
        // The null test comes first so that short-circuit && skips array.length on a null array,
        // which would otherwise throw NullPointerException.
        return array != null && array.length != 0;
    }

    // Animation frame drawables for the given type; null for an unknown type.
    public static List<Integer> getFrameResIds(int scene) {
        // The switch picks one hard-coded sequence per type, and list order follows the frame
        // numbers in the resource names. Types with no case, including 5, 6 and 7, reach default.
        // Every case returns, so no case falls through into the next.
        switch (scene) {
            // Type 1 has 72 frames, manage_1 through manage_72. These names are numbered from 1
            // without zero padding, while the other sequences start at 00000.
            case 1:
                // Arrays.asList boxes each int resource id into an Integer. Wrapping the result in
                // a new ArrayList gives a resizable list, so a caller may add or remove entries;
                // the fixed-size list from Arrays.asList alone would throw
                // UnsupportedOperationException on add or remove.
                return new ArrayList<Integer>(Arrays.asList(
                        R.drawable.manage_1, R.drawable.manage_2, R.drawable.manage_3,
                        R.drawable.manage_4, R.drawable.manage_5, R.drawable.manage_6,
                        R.drawable.manage_7, R.drawable.manage_8, R.drawable.manage_9,
                        R.drawable.manage_10, R.drawable.manage_11, R.drawable.manage_12,
                        R.drawable.manage_13, R.drawable.manage_14, R.drawable.manage_15,
                        R.drawable.manage_16, R.drawable.manage_17, R.drawable.manage_18,
                        R.drawable.manage_19, R.drawable.manage_20, R.drawable.manage_21,
                        R.drawable.manage_22, R.drawable.manage_23, R.drawable.manage_24,
                        R.drawable.manage_25, R.drawable.manage_26, R.drawable.manage_27,
                        R.drawable.manage_28, R.drawable.manage_29, R.drawable.manage_30,
                        R.drawable.manage_31, R.drawable.manage_32, R.drawable.manage_33,
                        R.drawable.manage_34, R.drawable.manage_35, R.drawable.manage_36,
                        R.drawable.manage_37, R.drawable.manage_38, R.drawable.manage_39,
                        R.drawable.manage_40, R.drawable.manage_41, R.drawable.manage_42,
                        R.drawable.manage_43, R.drawable.manage_44, R.drawable.manage_45,
                        R.drawable.manage_46, R.drawable.manage_47, R.drawable.manage_48,
                        R.drawable.manage_49, R.drawable.manage_50, R.drawable.manage_51,
                        R.drawable.manage_52, R.drawable.manage_53, R.drawable.manage_54,
                        R.drawable.manage_55, R.drawable.manage_56, R.drawable.manage_57,
                        R.drawable.manage_58, R.drawable.manage_59, R.drawable.manage_60,
                        R.drawable.manage_61, R.drawable.manage_62, R.drawable.manage_63,
                        R.drawable.manage_64, R.drawable.manage_65, R.drawable.manage_66,
                        R.drawable.manage_67, R.drawable.manage_68, R.drawable.manage_69,
                        R.drawable.manage_70, R.drawable.manage_71, R.drawable.manage_72));
            // Type 2 is a known type that has no frames.
            case 2:
                // Returns an empty list rather than null, so a caller can tell a known type with
                // no frames (size 0) from a type this switch does not handle (null).
                return new ArrayList<Integer>(Arrays.asList(new Integer[0]));
            // Type 4 has 97 frames, xiaoice_loading_00000 through xiaoice_loading_00096 inclusive:
            // the last index plus one, 96 + 1 = 97.
            case 4:
                return new ArrayList<Integer>(Arrays.asList(
                        R.drawable.xiaoice_loading_00000, R.drawable.xiaoice_loading_00001, R.drawable.xiaoice_loading_00002, R.drawable.xiaoice_loading_00003,
                        R.drawable.xiaoice_loading_00004, R.drawable.xiaoice_loading_00005, R.drawable.xiaoice_loading_00006, R.drawable.xiaoice_loading_00007,
                        R.drawable.xiaoice_loading_00008, R.drawable.xiaoice_loading_00009, R.drawable.xiaoice_loading_00010, R.drawable.xiaoice_loading_00011,
                        R.drawable.xiaoice_loading_00012, R.drawable.xiaoice_loading_00013, R.drawable.xiaoice_loading_00014, R.drawable.xiaoice_loading_00015,
                        R.drawable.xiaoice_loading_00016, R.drawable.xiaoice_loading_00017, R.drawable.xiaoice_loading_00018, R.drawable.xiaoice_loading_00019,
                        R.drawable.xiaoice_loading_00020, R.drawable.xiaoice_loading_00021, R.drawable.xiaoice_loading_00022, R.drawable.xiaoice_loading_00023,
                        R.drawable.xiaoice_loading_00024, R.drawable.xiaoice_loading_00025, R.drawable.xiaoice_loading_00026, R.drawable.xiaoice_loading_00027,
                        R.drawable.xiaoice_loading_00028, R.drawable.xiaoice_loading_00029, R.drawable.xiaoice_loading_00030, R.drawable.xiaoice_loading_00031,
                        R.drawable.xiaoice_loading_00032, R.drawable.xiaoice_loading_00033, R.drawable.xiaoice_loading_00034, R.drawable.xiaoice_loading_00035,
                        R.drawable.xiaoice_loading_00036, R.drawable.xiaoice_loading_00037, R.drawable.xiaoice_loading_00038, R.drawable.xiaoice_loading_00039,
                        R.drawable.xiaoice_loading_00040, R.drawable.xiaoice_loading_00041, R.drawable.xiaoice_loading_00042, R.drawable.xiaoice_loading_00043,
                        R.drawable.xiaoice_loading_00044, R.drawable.xiaoice_loading_00045, R.drawable.xiaoice_loading_00046, R.drawable.xiaoice_loading_00047,
                        R.drawable.xiaoice_loading_00048, R.drawable.xiaoice_loading_00049, R.drawable.xiaoice_loading_00050, R.drawable.xiaoice_loading_00051,
                        R.drawable.xiaoice_loading_00052, R.drawable.xiaoice_loading_00053, R.drawable.xiaoice_loading_00054, R.drawable.xiaoice_loading_00055,
                        R.drawable.xiaoice_loading_00056, R.drawable.xiaoice_loading_00057, R.drawable.xiaoice_loading_00058, R.drawable.xiaoice_loading_00059,
                        R.drawable.xiaoice_loading_00060, R.drawable.xiaoice_loading_00061, R.drawable.xiaoice_loading_00062, R.drawable.xiaoice_loading_00063,
                        R.drawable.xiaoice_loading_00064, R.drawable.xiaoice_loading_00065, R.drawable.xiaoice_loading_00066, R.drawable.xiaoice_loading_00067,
                        R.drawable.xiaoice_loading_00068, R.drawable.xiaoice_loading_00069, R.drawable.xiaoice_loading_00070, R.drawable.xiaoice_loading_00071,
                        R.drawable.xiaoice_loading_00072, R.drawable.xiaoice_loading_00073, R.drawable.xiaoice_loading_00074, R.drawable.xiaoice_loading_00075,
                        R.drawable.xiaoice_loading_00076, R.drawable.xiaoice_loading_00077, R.drawable.xiaoice_loading_00078, R.drawable.xiaoice_loading_00079,
                        R.drawable.xiaoice_loading_00080, R.drawable.xiaoice_loading_00081, R.drawable.xiaoice_loading_00082, R.drawable.xiaoice_loading_00083,
                        R.drawable.xiaoice_loading_00084, R.drawable.xiaoice_loading_00085, R.drawable.xiaoice_loading_00086, R.drawable.xiaoice_loading_00087,
                        R.drawable.xiaoice_loading_00088, R.drawable.xiaoice_loading_00089, R.drawable.xiaoice_loading_00090, R.drawable.xiaoice_loading_00091,
                        R.drawable.xiaoice_loading_00092, R.drawable.xiaoice_loading_00093, R.drawable.xiaoice_loading_00094, R.drawable.xiaoice_loading_00095,
                        R.drawable.xiaoice_loading_00096));
            // Type 3 appears after type 4 in source order, which has no effect, since a switch
            // matches by value and not by position.
            case 3:
                // The list has 93 entries. Frames 00000 through 00072 appear once each, giving 73
                // entries, and then xiaoice_idling_00073 appears twenty times in a row. A consumer
                // that shows one entry per step therefore stays on the 00073 image for 20 steps at
                // the end. Collapsing the repeats would shorten the list from 93 to 74 entries and
                // change its timing.
                return new ArrayList<Integer>(Arrays.asList(
                        R.drawable.xiaoice_idling_00000, R.drawable.xiaoice_idling_00001, R.drawable.xiaoice_idling_00002, R.drawable.xiaoice_idling_00003,
                        R.drawable.xiaoice_idling_00004, R.drawable.xiaoice_idling_00005, R.drawable.xiaoice_idling_00006, R.drawable.xiaoice_idling_00007,
                        R.drawable.xiaoice_idling_00008, R.drawable.xiaoice_idling_00009, R.drawable.xiaoice_idling_00010, R.drawable.xiaoice_idling_00011,
                        R.drawable.xiaoice_idling_00012, R.drawable.xiaoice_idling_00013, R.drawable.xiaoice_idling_00014, R.drawable.xiaoice_idling_00015,
                        R.drawable.xiaoice_idling_00016, R.drawable.xiaoice_idling_00017, R.drawable.xiaoice_idling_00018, R.drawable.xiaoice_idling_00019,
                        R.drawable.xiaoice_idling_00020, R.drawable.xiaoice_idling_00021, R.drawable.xiaoice_idling_00022, R.drawable.xiaoice_idling_00023,
                        R.drawable.xiaoice_idling_00024, R.drawable.xiaoice_idling_00025, R.drawable.xiaoice_idling_00026, R.drawable.xiaoice_idling_00027,
                        R.drawable.xiaoice_idling_00028, R.drawable.xiaoice_idling_00029, R.drawable.xiaoice_idling_00030, R.drawable.xiaoice_idling_00031,
                        R.drawable.xiaoice_idling_00032, R.drawable.xiaoice_idling_00033, R.drawable.xiaoice_idling_00034, R.drawable.xiaoice_idling_00035,
                        R.drawable.xiaoice_idling_00036, R.drawable.xiaoice_idling_00037, R.drawable.xiaoice_idling_00038, R.drawable.xiaoice_idling_00039,
                        R.drawable.xiaoice_idling_00040, R.drawable.xiaoice_idling_00041, R.drawable.xiaoice_idling_00042, R.drawable.xiaoice_idling_00043,
                        R.drawable.xiaoice_idling_00044, R.drawable.xiaoice_idling_00045, R.drawable.xiaoice_idling_00046, R.drawable.xiaoice_idling_00047,
                        R.drawable.xiaoice_idling_00048, R.drawable.xiaoice_idling_00049, R.drawable.xiaoice_idling_00050, R.drawable.xiaoice_idling_00051,
                        R.drawable.xiaoice_idling_00052, R.drawable.xiaoice_idling_00053, R.drawable.xiaoice_idling_00054, R.drawable.xiaoice_idling_00055,
                        R.drawable.xiaoice_idling_00056, R.drawable.xiaoice_idling_00057, R.drawable.xiaoice_idling_00058, R.drawable.xiaoice_idling_00059,
                        R.drawable.xiaoice_idling_00060, R.drawable.xiaoice_idling_00061, R.drawable.xiaoice_idling_00062, R.drawable.xiaoice_idling_00063,
                        R.drawable.xiaoice_idling_00064, R.drawable.xiaoice_idling_00065, R.drawable.xiaoice_idling_00066, R.drawable.xiaoice_idling_00067,
                        R.drawable.xiaoice_idling_00068, R.drawable.xiaoice_idling_00069, R.drawable.xiaoice_idling_00070, R.drawable.xiaoice_idling_00071,
                        R.drawable.xiaoice_idling_00072, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073,
                        R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073,
                        R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073,
                        R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073,
                        R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073, R.drawable.xiaoice_idling_00073,
                        R.drawable.xiaoice_idling_00073));
            // Type 8 has the longest sequence: 320 frames, standby_00000 through standby_00319.
            case 8:
                // Each call allocates a new 320-element list. No list is shared between calls, so
                // changes one caller makes to its list never reach another caller.
                return new ArrayList<Integer>(Arrays.asList(
                        R.drawable.standby_00000, R.drawable.standby_00001, R.drawable.standby_00002,
                        R.drawable.standby_00003, R.drawable.standby_00004, R.drawable.standby_00005,
                        R.drawable.standby_00006, R.drawable.standby_00007, R.drawable.standby_00008,
                        R.drawable.standby_00009, R.drawable.standby_00010, R.drawable.standby_00011,
                        R.drawable.standby_00012, R.drawable.standby_00013, R.drawable.standby_00014,
                        R.drawable.standby_00015, R.drawable.standby_00016, R.drawable.standby_00017,
                        R.drawable.standby_00018, R.drawable.standby_00019, R.drawable.standby_00020,
                        R.drawable.standby_00021, R.drawable.standby_00022, R.drawable.standby_00023,
                        R.drawable.standby_00024, R.drawable.standby_00025, R.drawable.standby_00026,
                        R.drawable.standby_00027, R.drawable.standby_00028, R.drawable.standby_00029,
                        R.drawable.standby_00030, R.drawable.standby_00031, R.drawable.standby_00032,
                        R.drawable.standby_00033, R.drawable.standby_00034, R.drawable.standby_00035,
                        R.drawable.standby_00036, R.drawable.standby_00037, R.drawable.standby_00038,
                        R.drawable.standby_00039, R.drawable.standby_00040, R.drawable.standby_00041,
                        R.drawable.standby_00042, R.drawable.standby_00043, R.drawable.standby_00044,
                        R.drawable.standby_00045, R.drawable.standby_00046, R.drawable.standby_00047,
                        R.drawable.standby_00048, R.drawable.standby_00049, R.drawable.standby_00050,
                        R.drawable.standby_00051, R.drawable.standby_00052, R.drawable.standby_00053,
                        R.drawable.standby_00054, R.drawable.standby_00055, R.drawable.standby_00056,
                        R.drawable.standby_00057, R.drawable.standby_00058, R.drawable.standby_00059,
                        R.drawable.standby_00060, R.drawable.standby_00061, R.drawable.standby_00062,
                        R.drawable.standby_00063, R.drawable.standby_00064, R.drawable.standby_00065,
                        R.drawable.standby_00066, R.drawable.standby_00067, R.drawable.standby_00068,
                        R.drawable.standby_00069, R.drawable.standby_00070, R.drawable.standby_00071,
                        R.drawable.standby_00072, R.drawable.standby_00073, R.drawable.standby_00074,
                        R.drawable.standby_00075, R.drawable.standby_00076, R.drawable.standby_00077,
                        R.drawable.standby_00078, R.drawable.standby_00079, R.drawable.standby_00080,
                        R.drawable.standby_00081, R.drawable.standby_00082, R.drawable.standby_00083,
                        R.drawable.standby_00084, R.drawable.standby_00085, R.drawable.standby_00086,
                        R.drawable.standby_00087, R.drawable.standby_00088, R.drawable.standby_00089,
                        R.drawable.standby_00090, R.drawable.standby_00091, R.drawable.standby_00092,
                        R.drawable.standby_00093, R.drawable.standby_00094, R.drawable.standby_00095,
                        R.drawable.standby_00096, R.drawable.standby_00097, R.drawable.standby_00098,
                        R.drawable.standby_00099, R.drawable.standby_00100, R.drawable.standby_00101,
                        R.drawable.standby_00102, R.drawable.standby_00103, R.drawable.standby_00104,
                        R.drawable.standby_00105, R.drawable.standby_00106, R.drawable.standby_00107,
                        R.drawable.standby_00108, R.drawable.standby_00109, R.drawable.standby_00110,
                        R.drawable.standby_00111, R.drawable.standby_00112, R.drawable.standby_00113,
                        R.drawable.standby_00114, R.drawable.standby_00115, R.drawable.standby_00116,
                        R.drawable.standby_00117, R.drawable.standby_00118, R.drawable.standby_00119,
                        R.drawable.standby_00120, R.drawable.standby_00121, R.drawable.standby_00122,
                        R.drawable.standby_00123, R.drawable.standby_00124, R.drawable.standby_00125,
                        R.drawable.standby_00126, R.drawable.standby_00127, R.drawable.standby_00128,
                        R.drawable.standby_00129, R.drawable.standby_00130, R.drawable.standby_00131,
                        R.drawable.standby_00132, R.drawable.standby_00133, R.drawable.standby_00134,
                        R.drawable.standby_00135, R.drawable.standby_00136, R.drawable.standby_00137,
                        R.drawable.standby_00138, R.drawable.standby_00139, R.drawable.standby_00140,
                        R.drawable.standby_00141, R.drawable.standby_00142, R.drawable.standby_00143,
                        R.drawable.standby_00144, R.drawable.standby_00145, R.drawable.standby_00146,
                        R.drawable.standby_00147, R.drawable.standby_00148, R.drawable.standby_00149,
                        R.drawable.standby_00150, R.drawable.standby_00151, R.drawable.standby_00152,
                        R.drawable.standby_00153, R.drawable.standby_00154, R.drawable.standby_00155,
                        R.drawable.standby_00156, R.drawable.standby_00157, R.drawable.standby_00158,
                        R.drawable.standby_00159, R.drawable.standby_00160, R.drawable.standby_00161,
                        R.drawable.standby_00162, R.drawable.standby_00163, R.drawable.standby_00164,
                        R.drawable.standby_00165, R.drawable.standby_00166, R.drawable.standby_00167,
                        R.drawable.standby_00168, R.drawable.standby_00169, R.drawable.standby_00170,
                        R.drawable.standby_00171, R.drawable.standby_00172, R.drawable.standby_00173,
                        R.drawable.standby_00174, R.drawable.standby_00175, R.drawable.standby_00176,
                        R.drawable.standby_00177, R.drawable.standby_00178, R.drawable.standby_00179,
                        R.drawable.standby_00180, R.drawable.standby_00181, R.drawable.standby_00182,
                        R.drawable.standby_00183, R.drawable.standby_00184, R.drawable.standby_00185,
                        R.drawable.standby_00186, R.drawable.standby_00187, R.drawable.standby_00188,
                        R.drawable.standby_00189, R.drawable.standby_00190, R.drawable.standby_00191,
                        R.drawable.standby_00192, R.drawable.standby_00193, R.drawable.standby_00194,
                        R.drawable.standby_00195, R.drawable.standby_00196, R.drawable.standby_00197,
                        R.drawable.standby_00198, R.drawable.standby_00199, R.drawable.standby_00200,
                        R.drawable.standby_00201, R.drawable.standby_00202, R.drawable.standby_00203,
                        R.drawable.standby_00204, R.drawable.standby_00205, R.drawable.standby_00206,
                        R.drawable.standby_00207, R.drawable.standby_00208, R.drawable.standby_00209,
                        R.drawable.standby_00210, R.drawable.standby_00211, R.drawable.standby_00212,
                        R.drawable.standby_00213, R.drawable.standby_00214, R.drawable.standby_00215,
                        R.drawable.standby_00216, R.drawable.standby_00217, R.drawable.standby_00218,
                        R.drawable.standby_00219, R.drawable.standby_00220, R.drawable.standby_00221,
                        R.drawable.standby_00222, R.drawable.standby_00223, R.drawable.standby_00224,
                        R.drawable.standby_00225, R.drawable.standby_00226, R.drawable.standby_00227,
                        R.drawable.standby_00228, R.drawable.standby_00229, R.drawable.standby_00230,
                        R.drawable.standby_00231, R.drawable.standby_00232, R.drawable.standby_00233,
                        R.drawable.standby_00234, R.drawable.standby_00235, R.drawable.standby_00236,
                        R.drawable.standby_00237, R.drawable.standby_00238, R.drawable.standby_00239,
                        R.drawable.standby_00240, R.drawable.standby_00241, R.drawable.standby_00242,
                        R.drawable.standby_00243, R.drawable.standby_00244, R.drawable.standby_00245,
                        R.drawable.standby_00246, R.drawable.standby_00247, R.drawable.standby_00248,
                        R.drawable.standby_00249, R.drawable.standby_00250, R.drawable.standby_00251,
                        R.drawable.standby_00252, R.drawable.standby_00253, R.drawable.standby_00254,
                        R.drawable.standby_00255, R.drawable.standby_00256, R.drawable.standby_00257,
                        R.drawable.standby_00258, R.drawable.standby_00259, R.drawable.standby_00260,
                        R.drawable.standby_00261, R.drawable.standby_00262, R.drawable.standby_00263,
                        R.drawable.standby_00264, R.drawable.standby_00265, R.drawable.standby_00266,
                        R.drawable.standby_00267, R.drawable.standby_00268, R.drawable.standby_00269,
                        R.drawable.standby_00270, R.drawable.standby_00271, R.drawable.standby_00272,
                        R.drawable.standby_00273, R.drawable.standby_00274, R.drawable.standby_00275,
                        R.drawable.standby_00276, R.drawable.standby_00277, R.drawable.standby_00278,
                        R.drawable.standby_00279, R.drawable.standby_00280, R.drawable.standby_00281,
                        R.drawable.standby_00282, R.drawable.standby_00283, R.drawable.standby_00284,
                        R.drawable.standby_00285, R.drawable.standby_00286, R.drawable.standby_00287,
                        R.drawable.standby_00288, R.drawable.standby_00289, R.drawable.standby_00290,
                        R.drawable.standby_00291, R.drawable.standby_00292, R.drawable.standby_00293,
                        R.drawable.standby_00294, R.drawable.standby_00295, R.drawable.standby_00296,
                        R.drawable.standby_00297, R.drawable.standby_00298, R.drawable.standby_00299,
                        R.drawable.standby_00300, R.drawable.standby_00301, R.drawable.standby_00302,
                        R.drawable.standby_00303, R.drawable.standby_00304, R.drawable.standby_00305,
                        R.drawable.standby_00306, R.drawable.standby_00307, R.drawable.standby_00308,
                        R.drawable.standby_00309, R.drawable.standby_00310, R.drawable.standby_00311,
                        R.drawable.standby_00312, R.drawable.standby_00313, R.drawable.standby_00314,
                        R.drawable.standby_00315, R.drawable.standby_00316, R.drawable.standby_00317,
                        R.drawable.standby_00318, R.drawable.standby_00319));
            // Reached for every value without a case, such as 0, 5, 6, 7 or negative numbers.
            // Frames for type 7 come only from getResourcePaths.
            default:
                // Callers must null-check the result before iterating or calling size(), because
                // null here, unlike the empty list for type 2, means the type has no entry in this
                // switch.
                return null;
        }
    }

    // For type 7, collects numbered frame files (1.png, 2.png, ...) from the folder,
    // falling back to .webp when no 1.png exists.
    public static List<String> getResourcePaths(int scene, String path) {
        // Logs both inputs on every call, before the type check, so calls with types other than 7
        // are logged too even though they get an empty list back. The log tag and message text use
        // names other than this class and method, so search logs for those strings.
        LogUtils.i("ArrayUtils", "getResourcePathArray type = " + scene + ", resFilePath = " + path);
        // Created before the type check so the method always returns a non-null list. The list
        // stays empty for any type other than 7, and also when neither 1.png nor 1.webp exists
        // under the folder.
        List<String> resourcePaths = new ArrayList<String>();
        // Only type 7 touches the file system; every other type skips to the return with the empty
        // list.
        if (scene == 7) {
            File pictureFile;
            // The folder and file name are joined with a plain "/" by string concatenation. If
            // path is null, Java concatenation produces the text "null/1.png" instead of throwing,
            // and the scan then looks for that relative path.
            String picPath = path + "/1.png";
            pictureFile = new File(picPath);
            // The probe of 1.png fixes the format for the whole folder. When 1.png is a regular
            // file, only .png names are collected and any .webp files are ignored. When it is
            // missing or is a directory, only .webp names are tried.
            if (pictureFile.exists() && !pictureFile.isDirectory()) {
                // The loop condition tests the file built in the previous step, not index, so the
                // scan continues until the first missing or directory number and has no upper
                // bound. Example: with 1.png, 2.png and 4.png present, it adds 1.png and 2.png,
                // finds 3.png missing and stops, so 4.png is never reached.
                for (int index = 1; pictureFile.exists() && !pictureFile.isDirectory(); index++) {
                    // Adds the current path before the next candidate is built, so the list holds
                    // paths in numeric order 1, 2, 3 and so on, not in directory listing order;
                    // 10.png comes after 9.png.
                    resourcePaths.add(picPath);
                    // index counts the file just added, so index + 1 names the next one; on the
                    // first pass index is 1 and the next candidate is 2.png. Numbers are written
                    // without zero padding, so a file named 01.png or 002.png would not be found.
                    picPath = path + "/" + (index + 1) + ".png";
                    pictureFile = new File(picPath);
                }
            } else {
                // Reached when 1.png is absent or is a directory; the same consecutive-number scan
                // then runs with the .webp extension.
                picPath = path + "/1.webp";
                pictureFile = new File(picPath);
                // Unlike the .png branch, there is no separate probe here; if 1.webp is missing or
                // is a directory, the loop condition fails at once and the empty list is returned.
                for (int index = 1; pictureFile.exists() && !pictureFile.isDirectory(); index++) {
                    resourcePaths.add(picPath);
                    // Uses the same stepping rule as the .png loop: after adding n.webp, index
                    // equals n and the next candidate is (n + 1).webp.
                    picPath = path + "/" + (index + 1) + ".webp";
                    pictureFile = new File(picPath);
                }
            }
        }
        // Existence is checked only while scanning, so a file deleted after this call still has
        // its path in the list, and code that opens these paths must handle a missing file.
        return resourcePaths;
    }

}
