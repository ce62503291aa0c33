/*
 * Declares a final class that holds five public int constants fixed at compile time, with no
 * methods and no instance state.
 */
package com.google.android.datatransport.runtime.dagger.multibindings.az.kdgtcnkeetdztfcfczfncei;

public final class jvqvrrrywybjslrrmpypwsapwpbmu {
    public static final int NVFNFHZTEP = 621545085;
    public static final int QVYTOEWJYK = -911915349;
    public static final int UPEJQMDAKG = 1832743011;
    public static final int WYAPXQCRKH = -515802468;
    public static final int XHPHJVPRUQ = -1164257492;
}
