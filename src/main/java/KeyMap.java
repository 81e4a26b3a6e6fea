/**
 * Key codes as delivered to Canvas key events. Navigation and soft keys are negative, while
 * digits, '#' and '*' use their character codes (48 is '0').
 */
final class KeyMap {
    static final int AVK_UP = -1;       // up-arrow key code
    static final int AVK_DOWN = -2;     // down-arrow key code
    static final int AVK_LEFT = -3;     // left-arrow key code
    static final int AVK_RIGHT = -4;    // right-arrow key code
    static final int AVK_SELECT = -5;   // center-select key code
    static final int AVK_LEFTSOFT = -6; // left soft key key code
    static final int AVK_RIGHTSOFT = -7; // right soft key key code
    static final int AVK_9 = 57;        // 9 key code
    static final int AVK_8 = 56;        // 8 key code
    static final int AVK_7 = 55;        // 7 key code
    static final int AVK_6 = 54;        // 6 key code
    static final int AVK_5 = 53;        // 5 key code
    static final int AVK_4 = 52;        // 4 key code
    static final int AVK_3 = 51;        // 3 key code
    static final int AVK_2 = 50;        // 2 key code
    static final int AVK_1 = 49;        // 1 key code
    static final int AVK_0 = 48;        // 0 key code
    static final int AVK_POUND = 35;    // pound key code
    static final int AVK_STAR = 42;     // star key code
    static final int AVK_BACK = -8;     // back key code
}
