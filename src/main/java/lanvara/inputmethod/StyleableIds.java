/*
 * Defines the attribute id arrays that fix the index of each attribute in a TypedArray obtained
 * with them. Changing their order shifts every index that callers read.
 */
package lanvara.inputmethod;

/**
 * Attribute id sets passed to obtainAttributes. Attributes are read by their position in
 * these arrays.
 */
public final class StyleableIds {

    public static final int[] viewAttrIds = new int [] {
        0x01010095,
        0x01010098,
        0x7f010006,
        0x7f010007,
        0x7f010008,
        0x7f010009,
        0x7f01000a,
        0x7f01000b,
        0x7f01000c,
        0x7f01000d,
        0x7f01000e,
        0x7f01000f,
        0x7f010010,
        0x7f010011,
        0x7f010012
    };

    /**
     * Key reads this array by index, for example 8 for its codes and 13 for its label.
     */
    public static final int[] keyAttrIds = new int [] {
        0x01010002,
        0x0101000e,
        0x010100af,
        0x01010106,
        0x0101014f,
        0x01010155,
        0x01010159,
        0x01010221,
        0x01010242,
        0x01010246,
        0x01010247,
        0x01010248,
        0x01010249,
        0x0101024b,
        0x0101024c,
        0x7f010000,
        0x7f010001,
        0x7f010002,
        0x7f010003,
        0x7f010004,
        0x7f010005
    };

}
