/*
 * Maps key codes from AWT KeyEvent and from JogAmp NEWT KeyEvent onto one shared set of constants,
 * so key handling can work the same way whichever toolkit delivered the event. Each of the two
 * static lookups is a single switch over that toolkit's own constants, and each returns null for
 * any code it has no case for. The two toolkits number many keys differently, so a code must go to
 * the lookup of the toolkit it came from. Several constants can be reached from only one of the
 * two lookups.
 */
package de.zendemex.mtsdk.core.input;
import java.awt.event.KeyEvent;
/**
 * Constants are listed in sorted name order, not by any toolkit's code, so ordinal() carries no
 * key-code meaning; inserting a constant shifts the ordinal of every constant after it, which
 * matters to anything that stores ordinals or relies on the order of values().
 */
public enum Key {
	/**
	 * Digits and letters carry the same codes in AWT and NEWT, so for these the two lookups agree
	 * on any given number; many other keys are numbered differently by the two toolkits.
	 */
	VK_0,
	VK_1,
	VK_2,
	VK_3,
	VK_4,
	VK_5,
	VK_6,
	VK_7,
	VK_8,
	VK_9,
	VK_A,
	VK_ACCEPT,
	VK_ADD,
	VK_AGAIN,
	VK_ALL_CANDIDATES,
	VK_ALPHANUMERIC,
	VK_ALT,
	VK_ALT_GRAPH,
	VK_AMPERSAND,
	VK_ASTERISK,
	VK_AT,
	VK_B,
	VK_BACK_QUOTE,
	VK_BACK_SLASH,
	VK_BACK_SPACE,
	VK_BEGIN,
	/**
	 * VK_BRACELEFT and VK_BRACERIGHT come only from AWT codes, while NEWT brace codes map to the
	 * separate VK_LEFT_BRACE and VK_RIGHT_BRACE, so code that handles braces from both toolkits
	 * has to test both pairs.
	 */
	VK_BRACELEFT,
	VK_BRACERIGHT,
	VK_C,
	VK_CANCEL,
	VK_CAPS_LOCK,
	VK_CIRCUMFLEX,
	VK_CLEAR,
	VK_CLOSE_BRACKET,
	VK_CODE_INPUT,
	VK_COLON,
	VK_COMMA,
	VK_COMPOSE,
	VK_CONTEXT_MENU,
	VK_CONTROL,
	VK_CONVERT,
	VK_COPY,
	VK_CUT,
	VK_D,
	/**
	 * The sixteen VK_DEAD_ constants from here on are returned only by getKeyByAWTKeyCode; the
	 * NEWT lookup has no case for any of them.
	 */
	VK_DEAD_ABOVEDOT,
	VK_DEAD_ABOVERING,
	VK_DEAD_ACUTE,
	VK_DEAD_BREVE,
	VK_DEAD_CARON,
	VK_DEAD_CEDILLA,
	VK_DEAD_CIRCUMFLEX,
	VK_DEAD_DIAERESIS,
	VK_DEAD_DOUBLEACUTE,
	VK_DEAD_GRAVE,
	VK_DEAD_IOTA,
	VK_DEAD_MACRON,
	VK_DEAD_OGONEK,
	VK_DEAD_SEMIVOICED_SOUND,
	VK_DEAD_TILDE,
	VK_DEAD_VOICED_SOUND,
	VK_DECIMAL,
	VK_DELETE,
	VK_DIVIDE,
	VK_DOLLAR,
	VK_DOWN,
	VK_E,
	VK_END,
	VK_ENTER,
	VK_EQUALS,
	VK_ESCAPE,
	VK_EURO_SIGN,
	VK_EXCLAMATION_MARK,
	VK_F,
	VK_F1,
	VK_F10,
	VK_F11,
	VK_F12,
	VK_F13,
	VK_F14,
	VK_F15,
	VK_F16,
	VK_F17,
	VK_F18,
	VK_F19,
	VK_F2,
	VK_F20,
	VK_F21,
	VK_F22,
	VK_F23,
	VK_F24,
	VK_F3,
	VK_F4,
	VK_F5,
	VK_F6,
	VK_F7,
	VK_F8,
	VK_F9,
	VK_FINAL,
	VK_FIND,
	VK_FULL_WIDTH,
	VK_G,
	VK_GREATER,
	VK_H,
	VK_HALF_WIDTH,
	VK_HELP,
	VK_HIRAGANA,
	VK_HOME,
	VK_I,
	VK_INPUT_METHOD_ON_OFF,
	VK_INSERT,
	VK_INVERTED_EXCLAMATION_MARK,
	VK_J,
	VK_JAPANESE_HIRAGANA,
	VK_JAPANESE_KATAKANA,
	VK_JAPANESE_ROMAN,
	VK_K,
	/**
	 * VK_KANA and VK_KANJI are reachable only through the AWT lookup.
	 */
	VK_KANA,
	VK_KANA_LOCK,
	VK_KANJI,
	VK_KATAKANA,
	/**
	 * Reachable only through getKeyByJogampKeyCode; AWT has no case that yields it.
	 */
	VK_KEYBOARD_INVISIBLE,
	/**
	 * The four VK_KP_ arrow constants are returned only for AWT codes; NEWT arrow codes map to the
	 * plain VK_LEFT, VK_UP, VK_RIGHT and VK_DOWN.
	 */
	VK_KP_DOWN,
	VK_KP_LEFT,
	VK_KP_RIGHT,
	VK_KP_UP,
	VK_L,
	VK_LEFT,
	VK_LEFT_BRACE,
	VK_LEFT_PARENTHESIS,
	VK_LESS,
	VK_M,
	VK_META,
	VK_MINUS,
	VK_MODECHANGE,
	VK_MULTIPLY,
	VK_N,
	VK_NONCONVERT,
	VK_NUMBER_SIGN,
	VK_NUMPAD0,
	VK_NUMPAD1,
	VK_NUMPAD2,
	VK_NUMPAD3,
	VK_NUMPAD4,
	VK_NUMPAD5,
	VK_NUMPAD6,
	VK_NUMPAD7,
	VK_NUMPAD8,
	VK_NUMPAD9,
	VK_NUM_LOCK,
	VK_O,
	VK_OPEN_BRACKET,
	VK_P,
	VK_PAGE_DOWN,
	VK_PAGE_UP,
	VK_PASTE,
	VK_PAUSE,
	/**
	 * VK_PERCENT, VK_PIPE, VK_QUESTIONMARK and VK_TILDE are returned only by the NEWT lookup;
	 * getKeyByAWTKeyCode never yields them.
	 */
	VK_PERCENT,
	VK_PERIOD,
	VK_PIPE,
	VK_PLUS,
	VK_PREVIOUS_CANDIDATE,
	VK_PRINTSCREEN,
	VK_PROPS,
	VK_Q,
	VK_QUESTIONMARK,
	VK_QUOTE,
	VK_QUOTEDBL,
	VK_R,
	VK_RIGHT,
	VK_RIGHT_BRACE,
	VK_RIGHT_PARENTHESIS,
	VK_ROMAN_CHARACTERS,
	VK_S,
	VK_SCROLL_LOCK,
	VK_SEMICOLON,
	/**
	 * VK_SEPARATER is returned only for the AWT code and VK_SEPARATOR only for the NEWT code, so
	 * the same physical key can arrive as either constant depending on the toolkit.
	 */
	VK_SEPARATER,
	VK_SEPARATOR,
	VK_SHIFT,
	VK_SLASH,
	VK_SPACE,
	VK_STOP,
	VK_SUBTRACT,
	VK_T,
	VK_TAB,
	VK_TILDE,
	VK_U,
	/**
	 * Code 0 maps to this constant in both lookups; it is distinct from the null that either
	 * lookup returns for a code with no case.
	 */
	VK_UNDEFINED,
	VK_UNDERSCORE,
	VK_UNDO,
	VK_UP,
	VK_V,
	VK_W,
	VK_WINDOWS,
	VK_X,
	VK_Y,
	VK_Z;

	/**
	 * Maps an AWT virtual key code to its constant by a direct switch and returns null when no
	 * case matches. For example, 13 yields null because AWT numbers Enter 10, and none of the
	 * NEWT-only constants is ever returned here.
	 */
	public static Key getKeyByAWTKeyCode(int keyCode){
		switch(keyCode){
			// Case order has no effect on which constant is returned. Two labels with the same
			// value are a compile error, so an AWT constant that aliases one already listed cannot
			// get a case of its own.
			case KeyEvent.VK_UNDEFINED: return VK_UNDEFINED; //0
			case KeyEvent.VK_CANCEL: return VK_CANCEL; //3
			case KeyEvent.VK_BACK_SPACE: return VK_BACK_SPACE; //8
			case KeyEvent.VK_TAB: return VK_TAB; //9
			// Enter arrives here as 10 but from NEWT as 13. Feeding a NEWT code to this method
			// therefore gives a wrong key or null: 13 has no case here and returns null.
			case KeyEvent.VK_ENTER: return VK_ENTER; //10
			case KeyEvent.VK_CLEAR: return VK_CLEAR; //12
			case KeyEvent.VK_SHIFT: return VK_SHIFT; //16
			case KeyEvent.VK_CONTROL: return VK_CONTROL; //17
			case KeyEvent.VK_ALT: return VK_ALT; //18
			case KeyEvent.VK_PAUSE: return VK_PAUSE; //19
			case KeyEvent.VK_CAPS_LOCK: return VK_CAPS_LOCK; //20
			case KeyEvent.VK_KANA: return VK_KANA; //21
			case KeyEvent.VK_FINAL: return VK_FINAL; //24
			case KeyEvent.VK_KANJI: return VK_KANJI; //25
			case KeyEvent.VK_ESCAPE: return VK_ESCAPE; //27
			case KeyEvent.VK_CONVERT: return VK_CONVERT; //28
			case KeyEvent.VK_NONCONVERT: return VK_NONCONVERT; //29
			case KeyEvent.VK_ACCEPT: return VK_ACCEPT; //30
			case KeyEvent.VK_MODECHANGE: return VK_MODECHANGE; //31
			case KeyEvent.VK_SPACE: return VK_SPACE; //32
			case KeyEvent.VK_PAGE_UP: return VK_PAGE_UP; //33
			case KeyEvent.VK_PAGE_DOWN: return VK_PAGE_DOWN; //34
			case KeyEvent.VK_END: return VK_END; //35
			case KeyEvent.VK_HOME: return VK_HOME; //36
			// AWT arrows use 37 to 40, while NEWT gives those numbers to symbols, so 38 returns
			// VK_UP here but VK_AMPERSAND from getKeyByJogampKeyCode.
			case KeyEvent.VK_LEFT: return VK_LEFT; //37
			case KeyEvent.VK_UP: return VK_UP; //38
			case KeyEvent.VK_RIGHT: return VK_RIGHT; //39
			case KeyEvent.VK_DOWN: return VK_DOWN; //40
			case KeyEvent.VK_COMMA: return VK_COMMA; //44
			case KeyEvent.VK_MINUS: return VK_MINUS; //45
			case KeyEvent.VK_PERIOD: return VK_PERIOD; //46
			case KeyEvent.VK_SLASH: return VK_SLASH; //47
			case KeyEvent.VK_0: return VK_0; //48
			case KeyEvent.VK_1: return VK_1; //49
			case KeyEvent.VK_2: return VK_2; //50
			case KeyEvent.VK_3: return VK_3; //51
			case KeyEvent.VK_4: return VK_4; //52
			case KeyEvent.VK_5: return VK_5; //53
			case KeyEvent.VK_6: return VK_6; //54
			case KeyEvent.VK_7: return VK_7; //55
			case KeyEvent.VK_8: return VK_8; //56
			case KeyEvent.VK_9: return VK_9; //57
			case KeyEvent.VK_SEMICOLON: return VK_SEMICOLON; //59
			case KeyEvent.VK_EQUALS: return VK_EQUALS; //61
			case KeyEvent.VK_A: return VK_A; //65
			case KeyEvent.VK_B: return VK_B; //66
			case KeyEvent.VK_C: return VK_C; //67
			case KeyEvent.VK_D: return VK_D; //68
			case KeyEvent.VK_E: return VK_E; //69
			case KeyEvent.VK_F: return VK_F; //70
			case KeyEvent.VK_G: return VK_G; //71
			case KeyEvent.VK_H: return VK_H; //72
			case KeyEvent.VK_I: return VK_I; //73
			case KeyEvent.VK_J: return VK_J; //74
			case KeyEvent.VK_K: return VK_K; //75
			case KeyEvent.VK_L: return VK_L; //76
			case KeyEvent.VK_M: return VK_M; //77
			case KeyEvent.VK_N: return VK_N; //78
			case KeyEvent.VK_O: return VK_O; //79
			case KeyEvent.VK_P: return VK_P; //80
			case KeyEvent.VK_Q: return VK_Q; //81
			case KeyEvent.VK_R: return VK_R; //82
			case KeyEvent.VK_S: return VK_S; //83
			case KeyEvent.VK_T: return VK_T; //84
			case KeyEvent.VK_U: return VK_U; //85
			case KeyEvent.VK_V: return VK_V; //86
			case KeyEvent.VK_W: return VK_W; //87
			case KeyEvent.VK_X: return VK_X; //88
			case KeyEvent.VK_Y: return VK_Y; //89
			case KeyEvent.VK_Z: return VK_Z; //90
			case KeyEvent.VK_OPEN_BRACKET: return VK_OPEN_BRACKET; //91
			case KeyEvent.VK_BACK_SLASH: return VK_BACK_SLASH; //92
			case KeyEvent.VK_CLOSE_BRACKET: return VK_CLOSE_BRACKET; //93
			// Numpad keys sit on AWT codes 96 to 105, which NEWT gives to back quote and F1 to F9;
			// for example, 97 yields VK_NUMPAD1 here and VK_F1 from the NEWT lookup.
			case KeyEvent.VK_NUMPAD0: return VK_NUMPAD0; //96
			case KeyEvent.VK_NUMPAD1: return VK_NUMPAD1; //97
			case KeyEvent.VK_NUMPAD2: return VK_NUMPAD2; //98
			case KeyEvent.VK_NUMPAD3: return VK_NUMPAD3; //99
			case KeyEvent.VK_NUMPAD4: return VK_NUMPAD4; //100
			case KeyEvent.VK_NUMPAD5: return VK_NUMPAD5; //101
			case KeyEvent.VK_NUMPAD6: return VK_NUMPAD6; //102
			case KeyEvent.VK_NUMPAD7: return VK_NUMPAD7; //103
			case KeyEvent.VK_NUMPAD8: return VK_NUMPAD8; //104
			case KeyEvent.VK_NUMPAD9: return VK_NUMPAD9; //105
			case KeyEvent.VK_MULTIPLY: return VK_MULTIPLY; //106
			case KeyEvent.VK_ADD: return VK_ADD; //107
			// AWT defines VK_SEPARATOR with the same value as VK_SEPARATER, so a second label for
			// it would not compile; this code therefore always yields VK_SEPARATER here.
			case KeyEvent.VK_SEPARATER: return VK_SEPARATER; //108
			case KeyEvent.VK_SUBTRACT: return VK_SUBTRACT; //109
			case KeyEvent.VK_DECIMAL: return VK_DECIMAL; //110
			case KeyEvent.VK_DIVIDE: return VK_DIVIDE; //111
			case KeyEvent.VK_F1: return VK_F1; //112
			case KeyEvent.VK_F2: return VK_F2; //113
			case KeyEvent.VK_F3: return VK_F3; //114
			case KeyEvent.VK_F4: return VK_F4; //115
			case KeyEvent.VK_F5: return VK_F5; //116
			case KeyEvent.VK_F6: return VK_F6; //117
			case KeyEvent.VK_F7: return VK_F7; //118
			case KeyEvent.VK_F8: return VK_F8; //119
			case KeyEvent.VK_F9: return VK_F9; //120
			case KeyEvent.VK_F10: return VK_F10; //121
			case KeyEvent.VK_F11: return VK_F11; //122
			case KeyEvent.VK_F12: return VK_F12; //123
			case KeyEvent.VK_DELETE: return VK_DELETE; //127
			case KeyEvent.VK_DEAD_GRAVE: return VK_DEAD_GRAVE; //128
			case KeyEvent.VK_DEAD_ACUTE: return VK_DEAD_ACUTE; //129
			case KeyEvent.VK_DEAD_CIRCUMFLEX: return VK_DEAD_CIRCUMFLEX; //130
			case KeyEvent.VK_DEAD_TILDE: return VK_DEAD_TILDE; //131
			case KeyEvent.VK_DEAD_MACRON: return VK_DEAD_MACRON; //132
			case KeyEvent.VK_DEAD_BREVE: return VK_DEAD_BREVE; //133
			case KeyEvent.VK_DEAD_ABOVEDOT: return VK_DEAD_ABOVEDOT; //134
			case KeyEvent.VK_DEAD_DIAERESIS: return VK_DEAD_DIAERESIS; //135
			case KeyEvent.VK_DEAD_ABOVERING: return VK_DEAD_ABOVERING; //136
			case KeyEvent.VK_DEAD_DOUBLEACUTE: return VK_DEAD_DOUBLEACUTE; //137
			case KeyEvent.VK_DEAD_CARON: return VK_DEAD_CARON; //138
			case KeyEvent.VK_DEAD_CEDILLA: return VK_DEAD_CEDILLA; //139
			case KeyEvent.VK_DEAD_OGONEK: return VK_DEAD_OGONEK; //140
			case KeyEvent.VK_DEAD_IOTA: return VK_DEAD_IOTA; //141
			case KeyEvent.VK_DEAD_VOICED_SOUND: return VK_DEAD_VOICED_SOUND; //142
			case KeyEvent.VK_DEAD_SEMIVOICED_SOUND: return VK_DEAD_SEMIVOICED_SOUND; //143
			case KeyEvent.VK_NUM_LOCK: return VK_NUM_LOCK; //144
			case KeyEvent.VK_SCROLL_LOCK: return VK_SCROLL_LOCK; //145
			case KeyEvent.VK_AMPERSAND: return VK_AMPERSAND; //150
			case KeyEvent.VK_ASTERISK: return VK_ASTERISK; //151
			case KeyEvent.VK_QUOTEDBL: return VK_QUOTEDBL; //152
			case KeyEvent.VK_LESS: return VK_LESS; //153
			case KeyEvent.VK_PRINTSCREEN: return VK_PRINTSCREEN; //154
			case KeyEvent.VK_INSERT: return VK_INSERT; //155
			case KeyEvent.VK_HELP: return VK_HELP; //156
			case KeyEvent.VK_META: return VK_META; //157
			case KeyEvent.VK_GREATER: return VK_GREATER; //160
			case KeyEvent.VK_BRACELEFT: return VK_BRACELEFT; //161
			case KeyEvent.VK_BRACERIGHT: return VK_BRACERIGHT; //162
			case KeyEvent.VK_BACK_QUOTE: return VK_BACK_QUOTE; //192
			case KeyEvent.VK_QUOTE: return VK_QUOTE; //222
			// AWT keeps separate keypad arrow codes, and they map to the VK_KP_ constants that the
			// NEWT lookup never returns.
			case KeyEvent.VK_KP_UP: return VK_KP_UP; //224
			case KeyEvent.VK_KP_DOWN: return VK_KP_DOWN; //225
			case KeyEvent.VK_KP_LEFT: return VK_KP_LEFT; //226
			case KeyEvent.VK_KP_RIGHT: return VK_KP_RIGHT; //227
			case KeyEvent.VK_ALPHANUMERIC: return VK_ALPHANUMERIC; //240
			case KeyEvent.VK_KATAKANA: return VK_KATAKANA; //241
			case KeyEvent.VK_HIRAGANA: return VK_HIRAGANA; //242
			case KeyEvent.VK_FULL_WIDTH: return VK_FULL_WIDTH; //243
			case KeyEvent.VK_HALF_WIDTH: return VK_HALF_WIDTH; //244
			case KeyEvent.VK_ROMAN_CHARACTERS: return VK_ROMAN_CHARACTERS; //245
			case KeyEvent.VK_ALL_CANDIDATES: return VK_ALL_CANDIDATES; //256
			case KeyEvent.VK_PREVIOUS_CANDIDATE: return VK_PREVIOUS_CANDIDATE; //257
			case KeyEvent.VK_CODE_INPUT: return VK_CODE_INPUT; //258
			case KeyEvent.VK_JAPANESE_KATAKANA: return VK_JAPANESE_KATAKANA; //259
			case KeyEvent.VK_JAPANESE_HIRAGANA: return VK_JAPANESE_HIRAGANA; //260
			case KeyEvent.VK_JAPANESE_ROMAN: return VK_JAPANESE_ROMAN; //261
			case KeyEvent.VK_KANA_LOCK: return VK_KANA_LOCK; //262
			case KeyEvent.VK_INPUT_METHOD_ON_OFF: return VK_INPUT_METHOD_ON_OFF; //263
			// From here on, AWT puts the shifted-symbol keys at 512 and up; NEWT gives the same
			// symbols small codes between 33 and 95, so the numbers never coincide between the two
			// tables.
			case KeyEvent.VK_AT: return VK_AT; //512
			case KeyEvent.VK_COLON: return VK_COLON; //513
			case KeyEvent.VK_CIRCUMFLEX: return VK_CIRCUMFLEX; //514
			case KeyEvent.VK_DOLLAR: return VK_DOLLAR; //515
			case KeyEvent.VK_EURO_SIGN: return VK_EURO_SIGN; //516
			case KeyEvent.VK_EXCLAMATION_MARK: return VK_EXCLAMATION_MARK; //517
			case KeyEvent.VK_INVERTED_EXCLAMATION_MARK: return VK_INVERTED_EXCLAMATION_MARK; //518
			case KeyEvent.VK_LEFT_PARENTHESIS: return VK_LEFT_PARENTHESIS; //519
			case KeyEvent.VK_NUMBER_SIGN: return VK_NUMBER_SIGN; //520
			case KeyEvent.VK_PLUS: return VK_PLUS; //521
			case KeyEvent.VK_RIGHT_PARENTHESIS: return VK_RIGHT_PARENTHESIS; //522
			case KeyEvent.VK_UNDERSCORE: return VK_UNDERSCORE; //523
			case KeyEvent.VK_WINDOWS: return VK_WINDOWS; //524
			case KeyEvent.VK_CONTEXT_MENU: return VK_CONTEXT_MENU; //525
			// AWT places F13 to F24 far from F1 to F12, while NEWT continues F1 to F12 in one
			// unbroken run.
			case KeyEvent.VK_F13: return VK_F13; //61440
			case KeyEvent.VK_F14: return VK_F14; //61441
			case KeyEvent.VK_F15: return VK_F15; //61442
			case KeyEvent.VK_F16: return VK_F16; //61443
			case KeyEvent.VK_F17: return VK_F17; //61444
			case KeyEvent.VK_F18: return VK_F18; //61445
			case KeyEvent.VK_F19: return VK_F19; //61446
			case KeyEvent.VK_F20: return VK_F20; //61447
			case KeyEvent.VK_F21: return VK_F21; //61448
			case KeyEvent.VK_F22: return VK_F22; //61449
			case KeyEvent.VK_F23: return VK_F23; //61450
			case KeyEvent.VK_F24: return VK_F24; //61451
			// The editing keys from here on have high AWT codes; NEWT gives the same keys negative
			// codes, listed first in getKeyByJogampKeyCode.
			case KeyEvent.VK_COMPOSE: return VK_COMPOSE; //65312
			case KeyEvent.VK_BEGIN: return VK_BEGIN; //65368
			case KeyEvent.VK_ALT_GRAPH: return VK_ALT_GRAPH; //65406
			case KeyEvent.VK_STOP: return VK_STOP; //65480
			case KeyEvent.VK_AGAIN: return VK_AGAIN; //65481
			case KeyEvent.VK_PROPS: return VK_PROPS; //65482
			case KeyEvent.VK_UNDO: return VK_UNDO; //65483
			case KeyEvent.VK_COPY: return VK_COPY; //65485
			case KeyEvent.VK_PASTE: return VK_PASTE; //65487
			case KeyEvent.VK_FIND: return VK_FIND; //65488
			case KeyEvent.VK_CUT: return VK_CUT; //65489
		}
		// Reached for every code without a case, including AWT constants not listed above. Callers
		// must test for null before use: calling ordinal() or switching on a null Key throws
		// NullPointerException.
		return null;
	}
	/**
	 * Maps a JogAmp NEWT key code to its constant in the same way and returns null for any code
	 * with no case. For example, 10 yields null here although AWT uses it for Enter.
	 */
	public static Key getKeyByJogampKeyCode(int keyCode){
		switch(keyCode){
			// NEWT gives the editing and input-method keys negative codes, so the argument must
			// keep its sign: -1927 matches this case, but the same short masked with 0xffff
			// becomes 63609 and matches nothing.
			case com.jogamp.newt.event.KeyEvent.VK_CUT: return VK_CUT; //-1927
			case com.jogamp.newt.event.KeyEvent.VK_COPY: return VK_COPY; //-1926
			case com.jogamp.newt.event.KeyEvent.VK_PASTE: return VK_PASTE; //-1925
			case com.jogamp.newt.event.KeyEvent.VK_UNDO: return VK_UNDO; //-1924
			case com.jogamp.newt.event.KeyEvent.VK_AGAIN: return VK_AGAIN; //-1923
			case com.jogamp.newt.event.KeyEvent.VK_FIND: return VK_FIND; //-1922
			case com.jogamp.newt.event.KeyEvent.VK_PROPS: return VK_PROPS; //-1921
			case com.jogamp.newt.event.KeyEvent.VK_INPUT_METHOD_ON_OFF: return VK_INPUT_METHOD_ON_OFF; //-1904
			case com.jogamp.newt.event.KeyEvent.VK_CODE_INPUT: return VK_CODE_INPUT; //-1903
			case com.jogamp.newt.event.KeyEvent.VK_ROMAN_CHARACTERS: return VK_ROMAN_CHARACTERS; //-1902
			case com.jogamp.newt.event.KeyEvent.VK_ALL_CANDIDATES: return VK_ALL_CANDIDATES; //-1901
			case com.jogamp.newt.event.KeyEvent.VK_PREVIOUS_CANDIDATE: return VK_PREVIOUS_CANDIDATE; //-1900
			case com.jogamp.newt.event.KeyEvent.VK_ALPHANUMERIC: return VK_ALPHANUMERIC; //-1899
			case com.jogamp.newt.event.KeyEvent.VK_KATAKANA: return VK_KATAKANA; //-1898
			case com.jogamp.newt.event.KeyEvent.VK_HIRAGANA: return VK_HIRAGANA; //-1897
			case com.jogamp.newt.event.KeyEvent.VK_FULL_WIDTH: return VK_FULL_WIDTH; //-1896
			case com.jogamp.newt.event.KeyEvent.VK_HALF_WIDTH: return VK_HALF_WIDTH; //-1894
			case com.jogamp.newt.event.KeyEvent.VK_JAPANESE_KATAKANA: return VK_JAPANESE_KATAKANA; //-1893
			case com.jogamp.newt.event.KeyEvent.VK_JAPANESE_HIRAGANA: return VK_JAPANESE_HIRAGANA; //-1892
			case com.jogamp.newt.event.KeyEvent.VK_JAPANESE_ROMAN: return VK_JAPANESE_ROMAN; //-1891
			case com.jogamp.newt.event.KeyEvent.VK_KANA_LOCK: return VK_KANA_LOCK; //-1889
			case com.jogamp.newt.event.KeyEvent.VK_KEYBOARD_INVISIBLE: return VK_KEYBOARD_INVISIBLE; //-1793
			// As in the AWT lookup, 0 yields VK_UNDEFINED rather than null.
			case com.jogamp.newt.event.KeyEvent.VK_UNDEFINED: return VK_UNDEFINED; //0
			case com.jogamp.newt.event.KeyEvent.VK_HOME: return VK_HOME; //2
			case com.jogamp.newt.event.KeyEvent.VK_END: return VK_END; //3
			case com.jogamp.newt.event.KeyEvent.VK_FINAL: return VK_FINAL; //4
			case com.jogamp.newt.event.KeyEvent.VK_PRINTSCREEN: return VK_PRINTSCREEN; //5
			case com.jogamp.newt.event.KeyEvent.VK_BACK_SPACE: return VK_BACK_SPACE; //8
			case com.jogamp.newt.event.KeyEvent.VK_TAB: return VK_TAB; //9
			case com.jogamp.newt.event.KeyEvent.VK_PAGE_DOWN: return VK_PAGE_DOWN; //11
			case com.jogamp.newt.event.KeyEvent.VK_CLEAR: return VK_CLEAR; //12
			// Enter is 13 in NEWT against 10 in AWT; this is one of the clearest cases where using
			// the wrong lookup goes astray.
			case com.jogamp.newt.event.KeyEvent.VK_ENTER: return VK_ENTER; //13
			case com.jogamp.newt.event.KeyEvent.VK_SHIFT: return VK_SHIFT; //15
			case com.jogamp.newt.event.KeyEvent.VK_PAGE_UP: return VK_PAGE_UP; //16
			case com.jogamp.newt.event.KeyEvent.VK_CONTROL: return VK_CONTROL; //17
			case com.jogamp.newt.event.KeyEvent.VK_ALT: return VK_ALT; //18
			case com.jogamp.newt.event.KeyEvent.VK_ALT_GRAPH: return VK_ALT_GRAPH; //19
			case com.jogamp.newt.event.KeyEvent.VK_CAPS_LOCK: return VK_CAPS_LOCK; //20
			case com.jogamp.newt.event.KeyEvent.VK_PAUSE: return VK_PAUSE; //22
			case com.jogamp.newt.event.KeyEvent.VK_SCROLL_LOCK: return VK_SCROLL_LOCK; //23
			case com.jogamp.newt.event.KeyEvent.VK_CANCEL: return VK_CANCEL; //24
			case com.jogamp.newt.event.KeyEvent.VK_INSERT: return VK_INSERT; //26
			case com.jogamp.newt.event.KeyEvent.VK_ESCAPE: return VK_ESCAPE; //27
			case com.jogamp.newt.event.KeyEvent.VK_CONVERT: return VK_CONVERT; //28
			case com.jogamp.newt.event.KeyEvent.VK_NONCONVERT: return VK_NONCONVERT; //29
			case com.jogamp.newt.event.KeyEvent.VK_ACCEPT: return VK_ACCEPT; //30
			case com.jogamp.newt.event.KeyEvent.VK_MODECHANGE: return VK_MODECHANGE; //31
			case com.jogamp.newt.event.KeyEvent.VK_SPACE: return VK_SPACE; //32
			// NEWT puts the symbols from 33 to 64 on the numbers that AWT uses for page, end, home
			// and arrow keys, so a code sent to the wrong lookup yields an unrelated key.
			case com.jogamp.newt.event.KeyEvent.VK_EXCLAMATION_MARK: return VK_EXCLAMATION_MARK; //33
			case com.jogamp.newt.event.KeyEvent.VK_QUOTEDBL: return VK_QUOTEDBL; //34
			case com.jogamp.newt.event.KeyEvent.VK_NUMBER_SIGN: return VK_NUMBER_SIGN; //35
			case com.jogamp.newt.event.KeyEvent.VK_DOLLAR: return VK_DOLLAR; //36
			case com.jogamp.newt.event.KeyEvent.VK_PERCENT: return VK_PERCENT; //37
			case com.jogamp.newt.event.KeyEvent.VK_AMPERSAND: return VK_AMPERSAND; //38
			case com.jogamp.newt.event.KeyEvent.VK_QUOTE: return VK_QUOTE; //39
			case com.jogamp.newt.event.KeyEvent.VK_LEFT_PARENTHESIS: return VK_LEFT_PARENTHESIS; //40
			case com.jogamp.newt.event.KeyEvent.VK_RIGHT_PARENTHESIS: return VK_RIGHT_PARENTHESIS; //41
			case com.jogamp.newt.event.KeyEvent.VK_ASTERISK: return VK_ASTERISK; //42
			case com.jogamp.newt.event.KeyEvent.VK_PLUS: return VK_PLUS; //43
			case com.jogamp.newt.event.KeyEvent.VK_COMMA: return VK_COMMA; //44
			case com.jogamp.newt.event.KeyEvent.VK_MINUS: return VK_MINUS; //45
			case com.jogamp.newt.event.KeyEvent.VK_PERIOD: return VK_PERIOD; //46
			case com.jogamp.newt.event.KeyEvent.VK_SLASH: return VK_SLASH; //47
			case com.jogamp.newt.event.KeyEvent.VK_0: return VK_0; //48
			case com.jogamp.newt.event.KeyEvent.VK_1: return VK_1; //49
			case com.jogamp.newt.event.KeyEvent.VK_2: return VK_2; //50
			case com.jogamp.newt.event.KeyEvent.VK_3: return VK_3; //51
			case com.jogamp.newt.event.KeyEvent.VK_4: return VK_4; //52
			case com.jogamp.newt.event.KeyEvent.VK_5: return VK_5; //53
			case com.jogamp.newt.event.KeyEvent.VK_6: return VK_6; //54
			case com.jogamp.newt.event.KeyEvent.VK_7: return VK_7; //55
			case com.jogamp.newt.event.KeyEvent.VK_8: return VK_8; //56
			case com.jogamp.newt.event.KeyEvent.VK_9: return VK_9; //57
			case com.jogamp.newt.event.KeyEvent.VK_COLON: return VK_COLON; //58
			case com.jogamp.newt.event.KeyEvent.VK_SEMICOLON: return VK_SEMICOLON; //59
			case com.jogamp.newt.event.KeyEvent.VK_LESS: return VK_LESS; //60
			case com.jogamp.newt.event.KeyEvent.VK_EQUALS: return VK_EQUALS; //61
			case com.jogamp.newt.event.KeyEvent.VK_GREATER: return VK_GREATER; //62
			case com.jogamp.newt.event.KeyEvent.VK_QUESTIONMARK: return VK_QUESTIONMARK; //63
			case com.jogamp.newt.event.KeyEvent.VK_AT: return VK_AT; //64
			// Letters keep 65 to 90 in both toolkits, so these cases give the same constant as the
			// AWT lookup.
			case com.jogamp.newt.event.KeyEvent.VK_A: return VK_A; //65
			case com.jogamp.newt.event.KeyEvent.VK_B: return VK_B; //66
			case com.jogamp.newt.event.KeyEvent.VK_C: return VK_C; //67
			case com.jogamp.newt.event.KeyEvent.VK_D: return VK_D; //68
			case com.jogamp.newt.event.KeyEvent.VK_E: return VK_E; //69
			case com.jogamp.newt.event.KeyEvent.VK_F: return VK_F; //70
			case com.jogamp.newt.event.KeyEvent.VK_G: return VK_G; //71
			case com.jogamp.newt.event.KeyEvent.VK_H: return VK_H; //72
			case com.jogamp.newt.event.KeyEvent.VK_I: return VK_I; //73
			case com.jogamp.newt.event.KeyEvent.VK_J: return VK_J; //74
			case com.jogamp.newt.event.KeyEvent.VK_K: return VK_K; //75
			case com.jogamp.newt.event.KeyEvent.VK_L: return VK_L; //76
			case com.jogamp.newt.event.KeyEvent.VK_M: return VK_M; //77
			case com.jogamp.newt.event.KeyEvent.VK_N: return VK_N; //78
			case com.jogamp.newt.event.KeyEvent.VK_O: return VK_O; //79
			case com.jogamp.newt.event.KeyEvent.VK_P: return VK_P; //80
			case com.jogamp.newt.event.KeyEvent.VK_Q: return VK_Q; //81
			case com.jogamp.newt.event.KeyEvent.VK_R: return VK_R; //82
			case com.jogamp.newt.event.KeyEvent.VK_S: return VK_S; //83
			case com.jogamp.newt.event.KeyEvent.VK_T: return VK_T; //84
			case com.jogamp.newt.event.KeyEvent.VK_U: return VK_U; //85
			case com.jogamp.newt.event.KeyEvent.VK_V: return VK_V; //86
			case com.jogamp.newt.event.KeyEvent.VK_W: return VK_W; //87
			case com.jogamp.newt.event.KeyEvent.VK_X: return VK_X; //88
			case com.jogamp.newt.event.KeyEvent.VK_Y: return VK_Y; //89
			case com.jogamp.newt.event.KeyEvent.VK_Z: return VK_Z; //90
			case com.jogamp.newt.event.KeyEvent.VK_OPEN_BRACKET: return VK_OPEN_BRACKET; //91
			case com.jogamp.newt.event.KeyEvent.VK_BACK_SLASH: return VK_BACK_SLASH; //92
			case com.jogamp.newt.event.KeyEvent.VK_CLOSE_BRACKET: return VK_CLOSE_BRACKET; //93
			case com.jogamp.newt.event.KeyEvent.VK_CIRCUMFLEX: return VK_CIRCUMFLEX; //94
			case com.jogamp.newt.event.KeyEvent.VK_UNDERSCORE: return VK_UNDERSCORE; //95
			case com.jogamp.newt.event.KeyEvent.VK_BACK_QUOTE: return VK_BACK_QUOTE; //96
			// F1 to F24 form one continuous run from 97 to 120 here, overlapping AWT's numpad and
			// lower function-key codes.
			case com.jogamp.newt.event.KeyEvent.VK_F1: return VK_F1; //97
			case com.jogamp.newt.event.KeyEvent.VK_F2: return VK_F2; //98
			case com.jogamp.newt.event.KeyEvent.VK_F3: return VK_F3; //99
			case com.jogamp.newt.event.KeyEvent.VK_F4: return VK_F4; //100
			case com.jogamp.newt.event.KeyEvent.VK_F5: return VK_F5; //101
			case com.jogamp.newt.event.KeyEvent.VK_F6: return VK_F6; //102
			case com.jogamp.newt.event.KeyEvent.VK_F7: return VK_F7; //103
			case com.jogamp.newt.event.KeyEvent.VK_F8: return VK_F8; //104
			case com.jogamp.newt.event.KeyEvent.VK_F9: return VK_F9; //105
			case com.jogamp.newt.event.KeyEvent.VK_F10: return VK_F10; //106
			case com.jogamp.newt.event.KeyEvent.VK_F11: return VK_F11; //107
			case com.jogamp.newt.event.KeyEvent.VK_F12: return VK_F12; //108
			case com.jogamp.newt.event.KeyEvent.VK_F13: return VK_F13; //109
			case com.jogamp.newt.event.KeyEvent.VK_F14: return VK_F14; //110
			case com.jogamp.newt.event.KeyEvent.VK_F15: return VK_F15; //111
			case com.jogamp.newt.event.KeyEvent.VK_F16: return VK_F16; //112
			case com.jogamp.newt.event.KeyEvent.VK_F17: return VK_F17; //113
			case com.jogamp.newt.event.KeyEvent.VK_F18: return VK_F18; //114
			case com.jogamp.newt.event.KeyEvent.VK_F19: return VK_F19; //115
			case com.jogamp.newt.event.KeyEvent.VK_F20: return VK_F20; //116
			case com.jogamp.newt.event.KeyEvent.VK_F21: return VK_F21; //117
			case com.jogamp.newt.event.KeyEvent.VK_F22: return VK_F22; //118
			case com.jogamp.newt.event.KeyEvent.VK_F23: return VK_F23; //119
			case com.jogamp.newt.event.KeyEvent.VK_F24: return VK_F24; //120
			// VK_LEFT_BRACE, VK_PIPE, VK_RIGHT_BRACE and VK_TILDE are produced only by this
			// lookup.
			case com.jogamp.newt.event.KeyEvent.VK_LEFT_BRACE: return VK_LEFT_BRACE; //123
			case com.jogamp.newt.event.KeyEvent.VK_PIPE: return VK_PIPE; //124
			case com.jogamp.newt.event.KeyEvent.VK_RIGHT_BRACE: return VK_RIGHT_BRACE; //125
			case com.jogamp.newt.event.KeyEvent.VK_TILDE: return VK_TILDE; //126
			// 127 yields VK_SEPARATOR here but VK_DELETE from getKeyByAWTKeyCode; NEWT's Delete is
			// 147, below.
			case com.jogamp.newt.event.KeyEvent.VK_SEPARATOR: return VK_SEPARATOR; //127
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD0: return VK_NUMPAD0; //128
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD1: return VK_NUMPAD1; //129
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD2: return VK_NUMPAD2; //130
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD3: return VK_NUMPAD3; //131
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD4: return VK_NUMPAD4; //132
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD5: return VK_NUMPAD5; //133
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD6: return VK_NUMPAD6; //134
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD7: return VK_NUMPAD7; //135
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD8: return VK_NUMPAD8; //136
			case com.jogamp.newt.event.KeyEvent.VK_NUMPAD9: return VK_NUMPAD9; //137
			case com.jogamp.newt.event.KeyEvent.VK_DECIMAL: return VK_DECIMAL; //138
			case com.jogamp.newt.event.KeyEvent.VK_ADD: return VK_ADD; //139
			case com.jogamp.newt.event.KeyEvent.VK_SUBTRACT: return VK_SUBTRACT; //140
			case com.jogamp.newt.event.KeyEvent.VK_MULTIPLY: return VK_MULTIPLY; //141
			case com.jogamp.newt.event.KeyEvent.VK_DIVIDE: return VK_DIVIDE; //142
			case com.jogamp.newt.event.KeyEvent.VK_DELETE: return VK_DELETE; //147
			case com.jogamp.newt.event.KeyEvent.VK_NUM_LOCK: return VK_NUM_LOCK; //148
			// NEWT arrows use 149 to 152, the plain arrow constants; there is no keypad-arrow
			// variant on this side.
			case com.jogamp.newt.event.KeyEvent.VK_LEFT: return VK_LEFT; //149
			case com.jogamp.newt.event.KeyEvent.VK_UP: return VK_UP; //150
			case com.jogamp.newt.event.KeyEvent.VK_RIGHT: return VK_RIGHT; //151
			case com.jogamp.newt.event.KeyEvent.VK_DOWN: return VK_DOWN; //152
			case com.jogamp.newt.event.KeyEvent.VK_CONTEXT_MENU: return VK_CONTEXT_MENU; //153
			case com.jogamp.newt.event.KeyEvent.VK_WINDOWS: return VK_WINDOWS; //154
			case com.jogamp.newt.event.KeyEvent.VK_META: return VK_META; //155
			case com.jogamp.newt.event.KeyEvent.VK_HELP: return VK_HELP; //156
			case com.jogamp.newt.event.KeyEvent.VK_COMPOSE: return VK_COMPOSE; //157
			case com.jogamp.newt.event.KeyEvent.VK_BEGIN: return VK_BEGIN; //158
			case com.jogamp.newt.event.KeyEvent.VK_STOP: return VK_STOP; //159
			case com.jogamp.newt.event.KeyEvent.VK_INVERTED_EXCLAMATION_MARK: return VK_INVERTED_EXCLAMATION_MARK; //161
			// The euro sign takes a large NEWT code, unlike its small AWT code, so the two values
			// cannot be confused.
			case com.jogamp.newt.event.KeyEvent.VK_EURO_SIGN: return VK_EURO_SIGN; //8364
		}
		// Any code not listed, including AWT-only keys such as the dead keys, falls through to
		// null, which callers must check.
		return null;
	}
}
