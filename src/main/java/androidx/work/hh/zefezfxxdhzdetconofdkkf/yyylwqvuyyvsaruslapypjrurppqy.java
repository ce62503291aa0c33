/*
 * Holds two public compile-time int constants; the class has no behavior.
 */
package androidx.work.hh.zefezfxxdhzdetconofdkkf;

public final class yyylwqvuyyvsaruslapypjrurppqy {
    public static final int NKDSFDLDHS = 1745588179;
    public static final int SIMFEHOZVR = -144931035;
}
