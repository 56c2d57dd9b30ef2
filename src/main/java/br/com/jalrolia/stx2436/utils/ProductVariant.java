/*
 * Holds a process-wide variant number in a static field that callers set directly; getVariantName
 * maps 1 to 4 to a name and returns null for any other value, including the default 0.
 */
package br.com.jalrolia.stx2436.utils;

public class ProductVariant {
    public static int variant;

    public static String getVariantName(){
        String name = null;

        switch (variant) {
            case 1:
                name = "bigbang";
                break;
            case 2:
                name = "quark";
                break;
            case 3:
                name = "gluon";
                break;
            case 4:
                name = "hydrogen";
                break;
        }
        return name;
    }
}
