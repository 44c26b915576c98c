package com.obnolio.library.emoji.data;

/**
 * Transport. One Emojicon per slot, in array order.
 */
public class CarEmojis {
    public static final Emojicon[] emojis = {
        Emojicon.fromCodePoint(0x1F680),
        Emojicon.fromCodePoint(0x1F681),
        Emojicon.fromCodePoint(0x1F682),
        Emojicon.fromCodePoint(0x1F683),
        Emojicon.fromCodePoint(0x1F684),
        Emojicon.fromCodePoint(0x1F685),
        Emojicon.fromCodePoint(0x1F686),
        Emojicon.fromCodePoint(0x1F687),
        Emojicon.fromCodePoint(0x1F688),
        Emojicon.fromCodePoint(0x1F689),
        Emojicon.fromCodePoint(0x1F68A),
        Emojicon.fromCodePoint(0x1F68B),
        Emojicon.fromCodePoint(0x1F68C),
        Emojicon.fromCodePoint(0x1F68D),
        Emojicon.fromCodePoint(0x1F68E),
        Emojicon.fromCodePoint(0x1F68F),
        Emojicon.fromCodePoint(0x1F690),
        Emojicon.fromCodePoint(0x1F691),
        Emojicon.fromCodePoint(0x1F692),
        Emojicon.fromCodePoint(0x1F693),
        Emojicon.fromCodePoint(0x1F694),
        Emojicon.fromCodePoint(0x1F695),
        Emojicon.fromCodePoint(0x1F696),
        Emojicon.fromCodePoint(0x1F697),
        Emojicon.fromCodePoint(0x1F698),
        Emojicon.fromCodePoint(0x1F699),
        Emojicon.fromCodePoint(0x1F69A),
        Emojicon.fromCodePoint(0x1F69B),
        Emojicon.fromCodePoint(0x1F69C),
        Emojicon.fromCodePoint(0x1F69D),
        Emojicon.fromCodePoint(0x1F69E),
        Emojicon.fromCodePoint(0x1F69F),
        Emojicon.fromCodePoint(0x1F6A0),
        Emojicon.fromCodePoint(0x1F6A1),
        Emojicon.fromCodePoint(0x1F6A2),
        Emojicon.fromCodePoint(0x1F6A3),
        Emojicon.fromCodePoint(0x1F6A4)
    };
}
