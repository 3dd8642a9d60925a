/*
 * Runs a fixed 240x320 MIDP canvas as a screen state machine. paint dispatches on the static
 * screenState, and keyPressed, which also switches on screenState, moves between screens through
 * setScreen, which resets the shared per-screen counters. Most drawing is deferred: the draw
 * helpers queue items through Effects with a layer number, and at the end of every paint
 * drawOverlay sorts the queue by layer and renders it. screenFrame counts frames on timed screens
 * and holds the page on the help screen and the selected item in the shop. Gameplay lives in the
 * Combat instance, which paint updates and draws on the play screen, and keyFlags holds a bitmask
 * of held keys.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

	/**
	 * Most state is static and the constructor stores the object in instance, so static members
	 * such as setScreen can be called without a reference, while game and the menu and dialog
	 * flags belong to the single object.
	 */
	public final class GameCanvas extends Canvas {
		
		/**
		 * Mode handed to the Combat game when the main menu starts a new game; a value of 0 makes
		 * that start use mode 2 instead.
		 */
		public static byte startMode = 0;
		/**
		 * Canvas size the layout assumes; several draw calls also use the literals 240 and 320
		 * directly, so changing these constants alone does not move everything.
		 */
		public static final int SCREEN_W = 240;
		public static final int SCREEN_H = 320;
		
		/**
		 * Set on the Graphics at the start of every paint; drawDialog also divides 200 by this
		 * font's width for one wide glyph to get charsPerLine.
		 */
		protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		/**
		 * Raw negative key codes for directions, soft keys and fire, compared directly against
		 * keyCode in keyPressed and mapped to bits by keyToBit.
		 */
		public static final int KEY_UP_CODE = -1;
		public static final int KEY_DOWN_CODE = -2;
		public static final int KEY_LEFT_CODE = -3;
		public static final int KEY_LEFT_SOFT_CODE = -6;
		public static final int KEY_RIGHT_SOFT_CODE = -7;
		public static final int KEY_FIRE_CODE = -5;
		public static final int KEY_RIGHT_CODE = -4;
		/**
		 * Keypad keys arrive as their character codes, so these byte constants compare equal to
		 * the int keyCode; KEY_STAR and KEY_HASH have no bit in keyToBit.
		 */
		public static final byte KEY_0 = '0';
		public static final byte KEY_1 = '1';
		public static final byte KEY_2 = '2';
		public static final byte KEY_3 = '3';
		public static final byte KEY_4 = '4';
		public static final byte KEY_5 = '5';
		public static final byte KEY_6 = '6';
		public static final byte KEY_7 = '7';
		public static final byte KEY_8 = '8';
		public static final byte KEY_9 = '9';
		public static final byte KEY_STAR = '*';
		public static final byte KEY_HASH = '#';


		/**
		 * drawSplash receives the splash id itself as stateCode to choose its image; -1 uses the
		 * same image as -2.
		 */
		protected static final byte SCREEN_LOGO = -3;
		protected static final byte SCREEN_SPLASH = -2;
		protected static final byte SCREEN_SPLASH_END = -1;
		protected static final byte SCREEN_TITLE = 0;
		protected static final byte SCREEN_LOADING = 1;
		protected static final byte SCREEN_MENU = 2;
		protected static final byte SCREEN_PAUSE_MENU = 3;
		protected static final byte ACT_MOVE_RIGHT = 4;
		protected static final byte SCREEN_HELP = 5;
		protected static final byte SCREEN_ABOUT = 6;
		protected static final byte SCREEN_PLAY = 7;
		protected static final byte SCREEN_CONTINUE = 8;
		protected static final byte SCREEN_PAUSED = 9;
		protected static final byte SCREEN_DIALOG = 10;
		protected static final byte ACT_HIT = 11;
		protected static final byte SCREEN_DIALOG_OPEN = 12;
		protected static final byte ACT_DIE = 13;
		protected static final byte SCREEN_REVEAL = 14;
		protected static final byte SCREEN_TRANSITION = 15;
		protected static final byte SCREEN_WALK_IN = 16;
		protected static final byte ACT_BLOCK = 17;
		protected static final byte SCREEN_ENDING = 18;
		protected static final byte SCREEN_SOUND_PROMPT = 19;
		protected static final byte SCREEN_LOAD_ASSETS = 20;
		protected static final byte SCREEN_BLANK = 21;
		protected static final byte SCREEN_CAR_ESCAPE = 22;
		protected static final byte SCREEN_SHOP = 23;
		protected static final byte ACT_TAUNT = 24;
		

		/**
		 * The screen ids above: paint dispatches on them and setScreen callers pass them. -3, -2
		 * and -1 are splash screens. Ids with no case in paint draw only the queued overlay.
		 */
		static byte screenState = SCREEN_LOGO;
		/**
		 * setScreen copies the screen being left into this field; help and about return to it, so
		 * help opened from the pause menu goes back to the pause menu.
		 */
		static byte prevScreenState = SCREEN_LOGO;
		/**
		 * Reset to 0 by setScreen. Timed screens count frames in it, while help uses it as the
		 * page number and the shop as the selected item.
		 */
		static int screenFrame = 0;
		static boolean musicOn = true;
		
		Combat game;
		/**
		 * Incremented once per paint; drawTitle shows its prompt while tickCount % 4 is 0 or 1, so
		 * the prompt blinks two frames on and two off.
		 */
		public static int tickCount = 0;
		static GameCanvas instance;
		
		/**
		 * Selected entry: 0 to 4 in the main menu and 0 to 2 in the pause menu, wrapping at both
		 * ends in keyPressed.
		 */
		static int menuIndex = 0;
		/**
		 * Set by keyPressed and consumed by the next drawMainMenu or drawPauseMenu, so menu
		 * actions run inside paint rather than in the key callback.
		 */
		boolean actionPending = false;
		/**
		 * Current x and y of each main menu button. Even rows start at x -50 and odd rows at 290,
		 * so the buttons slide in from alternating sides. drawMainMenu changes the x values in
		 * place, which is why setScreen rebuilds the array.
		 */
		static int[][] menuPositions = {
			{-50, 30},
			{290, 80},
			{-50, 130},
			{290, 180},
			{-50, 230},
			{290, 175}
		};
		
		/**
		 * Main menu animation phase: 0 slides the buttons in, 1 slides them out one by one
		 * starting from the last, 2 waits for input with only the selection centred, and 3 slides
		 * a newly selected button to the centre.
		 */
		static int introPhase;
		/**
		 * Index of the button sliding out during phase 1; it counts down from 4, and phase 2
		 * begins when it reaches 0.
		 */
		static int introCursor;
		
		/**
		 * Set to 1 when a mode 2 game finishes its transition; when the main menu loads a game in
		 * mode 0 while storyFlag is still 0, it switches that game to mode 2.
		 */
		static byte storyFlag = 0;

		/**
		 * Ending text with one entry per row; playEndingText scrolls the rows upward 20 px apart.
		 */
		String[] endingTexts = {
			"\u8bb8\u6587\u5f3a\u5b89\u5168\u7684\u6551",
			"\u51fa\u4e86\u7a0b\u7a0b\u540e\uff0c\u51af",
			"\u656c\u5c27\u4e5f\u5982\u613f\u7684",
			"\u83b7\u5f97\u4e86\u5170\u6708\u574a\u8fd9",
			"\u5757\u5730\u76d8\uff0c\u8bb8\u6587\u5f3a",
			"\u518d\u6b21\u7acb\u4e86\u5927\u529f\uff0c\u5728",
			"\u4e0a\u6d77\u6ee9\u7684\u5730\u4f4d\u4e5f",
			"\u4e0e\u65e5\u4ff1\u589e\uff0c\u4e0a\u6d77",
			"\u6ee9\u4f1a\u7531\u6b64\u548c\u5e73",
			"\u4e86\u5417\uff1f\u2026\u2026"
		};
		int[][] stageLayout = { {240, 30, 0} };
		/**
		 * Car escape state: [0] car x, [1] car y, [2] phase (0 driving, 1 stopped and counting
		 * frames, 2 player released). setScreen does not reset it.
		 */
		static int[] scrollState = {-200, 340, 0, 0};

		/**
		 * One inner array per conversation, indexed by dialogIndex and then by dialogLine;
		 * drawDialog shows each string in pages, and onDialogEnd picks the next screen from the
		 * conversation index.
		 */
		static String[][] dialogLines = {
			{
				"\u675c\u5929\u7b19:\u6211\u77e5\u9053\u4f60\u6765\u662f\u505a\u4ec0\u4e48\u7684,\u60f3\u8981\u8fd9\u5757\u5730\u65b9,\u529d\u4f60\u5148\u8003\u8651\u6e05\u695a\u70b9.",
				"\u8bb8\u6587\u5f3a:\u4e0a\u6d77\u8fd9\u5730\u65b9,\u6ca1\u6709\u4ec0\u4e48\u53ef\u4ee5\u8ba9\u4f60\u8003\u8651\u7684,\u60f3\u5f97\u5230\u4ec0\u4e48\u5c31\u8981\u9760\u81ea\u5df1\u7684\u5b9e\u529b\u593a\u56de\u6765.",
				"\u675c\u5929\u7b19:\u8bf4\u7684\u597d,\u602a\u4e0d\u5f97\u59d3\u51af\u7684\u90a3\u4e48\u5668\u91cd\u4f60,\u770b\u770b\u6211\u8eab\u540e\u662f\u8c01.",
				"\u8bb8\u6587\u5f3a:\u7a0b\u7a0b\u2026\u2026\u675c\u5929\u7b19,\u4f60\u592a\u5351\u9119\u4e86,\u5feb\u653e\u4e86\u5979.",
				"\u675c\u5929\u7b19:\u54c8\u54c8\u2026\u2026\u6211\u4e5f\u544a\u8bc9\u4f60,\u5728\u4e0a\u6d77\u6ca1\u6709\u4ec0\u4e48\u5351\u9119\u4e0d\u5351\u9119\u7684,\u53ea\u8981\u5f97\u5230\u60f3\u8981\u7684,\u59d3\u51af\u7684\u5e72\u8fc7\u7684\u4e11\u4e8b\u6ca1\u6bd4\u6211\u5c11\u591a\u5c11,\u4f60\u81ea\u5df1\u4e5f\u8bf4\u4e86\u60f3\u5f97\u5230\u4ec0\u4e48\u5c31\u8981\u9760\u81ea\u5df1\u7684\u5b9e\u529b\u593a\u56de\u6765,\u60f3\u6551\u8fd9\u4e2a\u5973\u4eba,\u5c31\u770b\u4f60\u81ea\u5df1\u6709\u591a\u5c11\u5b9e\u529b\u4e86."
			},
			{
				"\u675c\u5929\u7b19:\u4e0d\u6127\u662f\u59d3\u51af\u7684\u770b\u4e2d\u7684\u4eba\u554a\uff0c\u5c45\u7136\u80fd\u8ffd\u5230\u8fd9\u91cc\uff0c\u4f46\u662f\u4f60\u7684\u751f\u547d\u4e5f\u5728\u6b64\u7ec8\u7ed3\u5427\uff01\u54c8\u54c8\u54c8\uff01",
				"\u8bb8\u6587\u5f3a:\u675c\u5929\u7b19\uff01\u5feb\u70b9\u628a\u4e1c\u897f\u4ea4\u51fa\u6765\uff0c\u4e0d\u7136\u7684\u8bdd\u660e\u5e74\u7684\u4eca\u5929\u5c31\u662f\u4f60\u7684\u5fcc\u65e5?",
				"\u675c\u5929\u7b19:\u4e3a\u4e86\u90a3\u4e2a\u4e1c\u897f\u4f60\u503c\u5f97\u5417\uff1f\u4e0d\u5982\u8ddf\u7740\u6211\uff0c\u5230\u65f6\u5019\uff0c\u6211\u4eec\u5e73\u5206\u6574\u4e2a\u4e0a\u6d77\u6ee9\u3002",
				"\u8bb8\u6587\u5f3a:\u5c31\u7b97\u6211\u80af\uff0c\u6211\u7684\u67aa\u4e5f\u4e0d\u4f1a\u7b54\u5e94\u4f60\u7684\uff01"
			},
			{
				"\u8bb8\u6587\u5f3a:\u675c\u5929\u7b19\uff0c\u4e0d\u60f3\u6b7b\u7684\u8bdd\u5c31\u5feb\u653e\u4e86\u7a0b\u7a0b\uff0c\u4ea4\u51fa\u5170\u6708\u574a\u3002",
				"\u675c\u5929\u7b19:\u54fc\uff01\u4f60\u522b\u5f97\u610f\uff0c\u6709\u672c\u4e8b\u5c31\u8ffd\u6765\u5427\uff01"
			},
			{
				"\u8bb8\u6587\u5f3a:\u675c\u5929\u7b19\u5c31\u5728\u524d\u9762\uff0c\u4ed6\u628a\u7a0b\u7a0b\u6293\u8d70\u4e86\uff0c\u5feb\u5e26\u6211\u8ffd\u4e0a\u53bb\uff01"
			},
			{
				"\u8bb8\u6587\u5f3a:\u675c\u5929\u7b19,\u770b\u4f60\u5f80\u54ea\u91cc\u8dd1",
				"\u675c\u5929\u7b19:\u5f1f\u5144\u4eec\u7ed9\u6211\u62e6\u4f4f\u4ed6\u4eec\uff0c\u8c01\u6740\u4e86\u4ed6\u91cd\u91cd\u6709\u8d4f\u3002"
			},
			{
				"\u675c\u5929\u7b19:\u5c45\u7136\u8fd9\u4e48\u5927\u610f\u7ed9\u8ffd\u5230\u8fd9\u91cc\uff0c\u8fd9\u6b21\u4e0d\u8981\u518d\u7ed9\u4ed6\u4eec\u8dd1\u4e86\uff01"
			},
			{
				"\u8bb8\u6587\u5f3a:\u675c\u5929\u7b19\uff0c\u4e0d\u60f3\u6b7b\u7684\u8bdd\u4ea4\u51fa\u5170\u6708\u574a\u3002",
				"\u675c\u5929\u7b19:\u54fc\uff01\u4f60\u522b\u5f97\u610f\uff0c\u6709\u672c\u4e8b\u5c31\u8ffd\u6765\u5427\uff01"
			},
			{
				"\u8bb8\u6587\u5f3a:\u60f3\u4e0d\u5230\u675c\u5929\u7b19\u5c45\u7136\u548c\u4f60\u4eec\u65e5\u672c\u4eba\u52fe\u7ed3\uff0c\u60f3\u6d3b\u547d\u7684\u5c31\u5feb\u653e\u4e86\u7a0b\u7a0b\uff0c\u4ea4\u51fa\u5170\u6708\u574a\u3002",
				"\u65e5\u672c\u5fcd\u8005:\u54c8\u54c8\u2026\u2026\u8bb8\u5148\u751f\u7684\u80fd\u529b\u6211\u7684\u5f88\u4f69\u670d\uff0c\u4e0d\u5982\u8003\u8651\u4e0b\u52a0\u5165\u6211\u4eec",
				"\u8bb8\u6587\u5f3a:\u5982\u679c\u4f60\u4eec\u6eda\u51fa\u6211\u4eec\u7684\u56fd\u5bb6\u6211\u53ef\u4ee5\u8003\u8651\u4e0b\u3002",
				"\u65e5\u672c\u5fcd\u8005:\u65e2\u7136\u8fd9\u6837\uff0c\u90a3\u6211\u7684\u5c31\u4e0d\u5ba2\u6c14\u4e86\u3002"
			},
			{
				"\u8bb8\u6587\u5f3a:\u600e\u4e48\u6837\uff1f\u4e2d\u56fd\u4eba\u7684\u62f3\u5934\u8fd8\u7b97\u53ef\u4ee5\u5427\uff1f",
				"\u65e5\u672c\u5fcd\u8005:\u5929\u7687\u4e07\u5c81\uff01"
			}
			};
		/**
		 * Read by drawDialogBox as dialogFlags[dialogIndex][dialogLine], so each row needs at
		 * least as many entries as its matching conversation has lines.
		 */
		byte[][] dialogFlags = { {1,0,1,0,1,0,1},
								 {1,0,1,0},
								 {0,1},
								 {0},
								 {0,1},
								 {0},
								 {0,1},
								 {0,2,0,2},
								 {0,2}};
		/**
		 * Grown by appendString, one element per call; parseColorTags appends each stripped
		 * character as its own element.
		 */
		static String[] textLines;
		/**
		 * One row per colour tag: {position in the stripped text, RGB value}.
		 */
		static int[][] colorTags;
		/**
		 * Characters per dialog page; drawDialog recomputes it from smallFont every frame, so the
		 * starting 8 only applies before the first dialog draw.
		 */
		static int charsPerLine = 8;
		static final byte DEFAULT_STEP = 1;
		static String currentLine;
		/**
		 * lineStart and lineEnd bound the part of currentLine on screen; lineEnd grows by one
		 * character per frame up to the page end, which gives the typing effect.
		 */
		static int lineStart;
		static int lineEnd;
		static byte dialogIndex;
		static byte dialogLine;
		static int cursorX;
		static int textColor;
		/**
		 * Set by fire or 5 on the dialog screen and consumed by the next drawDialog call.
		 */
		boolean advanceRequested;

		static boolean soundPromptShown = false;

		byte unusedByte;

		/**
		 * drawTransition covers the screen with gridColumns by gridRows cells, each cellPixels
		 * square. gridValues holds each row's current growth, and a row starts growing once the
		 * row above it exceeds threshold.
		 */
		byte gridColumns = 8;
	    byte threshold = 1;
	    byte gridDepth = 3;
	    int cellPixels = SCREEN_W / gridColumns;
	    int gridRows = SCREEN_H / cellPixels + 1;
	    int[] gridValues;
		/**
		 * Frame count at which the transition ends. Row i lags row 0 by i frames, so on the last
		 * drawn frame (gridValues[0] at 27) the bottom row is at 17, past the 15 needed for a full
		 * 30 px square.
		 */
		int gridLimit;
		
		private static String[] aboutLines = {
				"\u5173      \u4e8e",
				"星海游戏发行",
				"\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1",
				"000-00000000",
				"service@publisher.example"
				};
		
		static final String[] helpLines = {
				"1930\u5e74\u4ee3\u7684\u4e0a\u6d77",
				"\u6ce5\u6c99\u4ff1\u4e0b\uff0c\u9f99\u86c7",
				"\u6df7\u6742\uff0c\u5404\u79cd\u793e\u4f1a",
				"\u77db\u76fe\u7eb5\u6a2a\u4ea4\u9519\u3001",
				"\u6597\u4e89\u6fc0\u70c8\uff0c\u4ed6",
				"\u4f1a\u52c7\u5f80\u76f4\u524d\u5417\uff1f",
				"\u4ed6\u5c06\u4f55\u53bb\u4f55\u4ece\uff1f",
				"\u64cd\u4f5c\u8bf4\u660e",
				"\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:", "\u5de6\u79fb",
				"\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:", "\u53f3\u79fb",
				"\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:", "\u8df3\u8dc3",
				"\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:", "\u8e72\u4e0b",
				"\u6570\u5b57\u952e5:\u653b\u51fb",
				"\u8e72\u4e0b\u65f6\u6309\u65b9\u5411\u952e\u4e0b", "\u4e3a\u6ed1\u884c",
				"\u5de6\u8f6f\u952e:\u6682\u505c/\u786e\u5b9a", "\u53f3\u8f6f\u952e:\u83dc\u5355/\u8fd4\u56de"
			};
		final int HELP_PAGE_SIZE = 7;
		
		/**
		 * Set by drawHelp: 21 help lines at 7 per page give (21 - 1) / 7 + 1 = 3 pages. keyPressed
		 * reads it for paging, so its value comes from the most recent help draw.
		 */
		private int helpPageCount;
		
		int queueCount = 0;
		/**
		 * Key code of the most recent press; the shop and dialog cases of keyPressed switch on it.
		 */
		int lastKey;
		/**
		 * Set by showNotify. The next play frame then switches screenState to SCREEN_PAUSED, and
		 * the paused screen clears the flag.
		 */
		boolean paused = false;
		/**
		 * Bitmask of held keys, one bit per key from keyToBit. Each press sets a bit, and a
		 * release clears it except in mode 2.
		 */
		static int keyFlags;
		static int bonusCounter = 0;
		static int lastBonus = 0;
		static boolean dialogDone;
		
		/**
		 * Runs after the field initialisers, which the gridLimit calculation relies on; gridValues
		 * gets one counter per grid row.
		 */
		public GameCanvas() {
			// Field initializers have already run, so cellPixels is 240 / 8 = 30 and gridRows is
			// 320 / 30 + 1 = 11. That gives gridLimit = 11 * 1 + 15 + 2 = 28.
			gridLimit = gridRows * threshold + cellPixels / 2 + 2;
			gridValues = new int[gridRows];
			setFullScreenMode(true);
			instance = this;
			game = new Combat();
		}
		
		/**
		 * Every screen change goes through here, so each new screen starts with screenFrame,
		 * menuIndex and introPhase at 0 and the menu buttons back at their start positions. A
		 * caller that needs another starting screenFrame, such as the shop setting -1, assigns it
		 * after this call.
		 */
		public static void setScreen(byte newState) {
			screenFrame = 0;
			menuIndex = 0;
			prevScreenState = screenState;
			screenState = newState;
			menuPositions = new int[][]{
				{-50, 30},
				{290, 80},
				{-50, 130},
				{290, 180},
				{-50, 230},
				{290, 175}
			};
			introPhase = 0;
		}
		
		/**
		 * Draws the title background and the five buttons, advances the slide animation one step
		 * per call, and then runs the pending action for the selected entry.
		 */
		public void drawMainMenu(int cameraX, int cameraY, int layer) {
			if (MapCanvas.verifyKey17()) {
				return;
			}
			Effects.drawImage(69, cameraX, cameraY, 20, (byte)0, layer);
			
			// With the camera at 0, centerX is 150 and offscreenX is 270; buttons move 50 px per
			// frame.
			int centerX = cameraX + SCREEN_W / 2 + 30;
			int offscreenX = cameraX + SCREEN_W + 30;
			int slideSpeed = 50;
			// Row in the label strip image for each of the five entries, in menu order.
			byte[] titleIndices = {0, 1, 3, 4, 5};
			if (introPhase == 0) {
				// Buttons slide in from alternating sides
				for (int i = 0; i < titleIndices.length; i++) {
					if (i % 2 == 0) {
						menuPositions[i][0] += slideSpeed;
						if (menuPositions[i][0] > centerX) {
							menuPositions[i][0] = centerX;
						}
					} else {
						menuPositions[i][0] -= slideSpeed;
						if (menuPositions[i][0] < centerX) {
							menuPositions[i][0] = centerX;
						}
					}
					drawMenuButton(menuPositions[i][0], menuPositions[i][1], titleIndices[i], 0, layer + 1);
					// Odd rows start at 290 and reach 150 in three frames, while even rows start
					// at -50 and need four. Once rows 3 and 4 are centred, all five buttons are in
					// place.
					if (menuPositions[3][0] == centerX && menuPositions[4][0] == centerX && introPhase == 0) {
						introPhase = 1;
						introCursor = titleIndices.length - 1;
					}
				}
			} else if (introPhase == 1) {
				for (int i = 0; i < titleIndices.length; i++) {
					drawMenuButton(menuPositions[i][0], menuPositions[i][1], titleIndices[i], 0, layer + 1);
				}
				// Buttons slide right from the centre one at a time, starting with the last, until
				// each is clamped at offscreenX. Button 0 never moves in this phase, so it stays
				// centred as the default selection.
				menuPositions[introCursor][0] += slideSpeed;
				if (menuPositions[introCursor][0] > offscreenX) {
					menuPositions[introCursor][0] = offscreenX;
					introCursor--;
				}
				if (introCursor == 0) {
					introPhase = 2;
				}
			} else if (introPhase == 2) {
				for (int i = 0; i < titleIndices.length; i++) {
					// Phase 2 snaps each button to centerX if selected and to offscreenX
					// otherwise; phase 3 slides the next selection in from that parked position.
					menuPositions[i][0] = (menuIndex == i ? centerX : offscreenX);
					drawMenuButton(menuIndex == i ? centerX : offscreenX, menuPositions[i][1], titleIndices[i], menuIndex == i ? 1 : 0, layer + 1);
				}
			} else if (introPhase == 3) {
				// After an up or down key, the new selection slides left 50 px per frame; from 270
				// it reaches 150 in three frames and returns the menu to phase 2.
				for (int i = 0; i < titleIndices.length; i++) {
					if (menuIndex == i) {
						drawMenuButton(menuPositions[menuIndex][0], menuPositions[i][1], titleIndices[i], menuIndex == i ? 1 : 0, layer + 1);
						menuPositions[menuIndex][0] -= slideSpeed;
						if (menuPositions[menuIndex][0] < centerX) {
							menuPositions[menuIndex][0] = centerX;
							introPhase = 2;
						}
					} else {
						drawMenuButton(offscreenX, menuPositions[i][1], titleIndices[i], menuIndex == i ? 1 : 0, layer + 1);
					}
				}
			}
			// Case 0 starts a new game, case 1 loads the saved game, cases 2 and 3 open help and
			// about, and case 4 quits. Both start paths go through SCREEN_LOADING.
			if (actionPending) {
				switch (menuIndex) {
				case 0:
					// A new game clears the score and enemies and releases cached images before
					// loading.
					Combat.score = 0;
					game.enemies = null;
					Effects.releaseAllImages();
					// A new game takes its mode from startMode, except that 0 starts in mode 2.
					game.mode = startMode;
					if (startMode == 0) {
						setScreen(SCREEN_LOADING);
						game.mode = 2;
					} else {
						setScreen(SCREEN_LOADING);
					}
					break;
				case 1:
					game.loadGame();
					if (game.mode == 0) {
						if (storyFlag == 0) {
							setScreen(SCREEN_LOADING);
							game.mode = 2;
						} else {
							setScreen(SCREEN_LOADING);
						}
					} else {
						setScreen(SCREEN_LOADING);
					}
					break;
				case 2:
					setScreen(SCREEN_HELP);
					break;
				case 3:
					setScreen(SCREEN_ABOUT);
					break;
				case 4:
					GameMIDlet.quit();
				}
				actionPending = false;
			}
		}
		
		/**
		 * Mode 0 draws a button normally and mode 1 highlighted. The frame comes from image 33 at
		 * source y 27 or y 0. The label comes from image 30 at source x 73 or 0, source row 11 *
		 * state, drawn one layer above the frame and 5 px lower. The anchor 17 equals
		 * Graphics.HCENTER | Graphics.TOP.
		 */
		public void drawMenuButton(int x, int y, int state, int mode, int layer) {
			switch (mode) {
			case 0:
				Effects.drawRegion(33, x, y, 0, 27, 101, 27, 17, (byte)0, layer);
				Effects.drawRegion(30, x, y + 5, 73, 11 * state, 73, 11, 17, (byte)0, layer + 1);
				break;
			case 1:
				Effects.drawRegion(33, x, y, 0, 0, 101, 27, 17, (byte)0, layer);
				Effects.drawRegion(30, x, y + 5, 0, 11 * state, 73, 11, 17, (byte)0, layer + 1);
			}
		}
		
		/**
		 * Darkens the screen with a full-screen rectangle on the given layer and writes the three
		 * entries above it, the selected one in green; the action for menuIndex runs when
		 * actionPending is set.
		 */
		private void drawPauseMenu(int cameraX, int cameraY, int layer) {
			Effects.drawShape((byte)1, cameraX, cameraY, 240, 320, true, 20, 0, layer);
			int centerX = cameraX + SCREEN_W / 2;
			byte[] iconIndices = {6, 3, 7};
			String[] titles = {"返回游戏", "游戏帮助", "返回菜单"};
			for (int i = 0; i < iconIndices.length; i++) {
				if (menuIndex == i) {
					Effects.drawText((byte)4, titles[i], cameraX + 120, cameraY + 60 + 35 * i, 17, 0x00ff00, layer + 1);
				} else {
					Effects.drawText((byte)4, titles[i], cameraX + 120, cameraY + 60 + 35 * i, 17, 0xffffff, layer + 1);
				}
			}
			if (actionPending) {
				switch (menuIndex) {
				case 0:
					setScreen(SCREEN_PLAY);
					break;
				case 1:
					setScreen(SCREEN_HELP);
					break;
				case 2:
					setScreen(SCREEN_MENU);
					game.enemies = null;
					Effects.releaseAllImages();
					// Returning to the menu clears enemies and images and resets the camera,
					// because the menu draws relative to the camera position.
					MapCanvas.setCameraOrigin(0, 0);
				}
				actionPending = false;
			}
		}
		
		/**
		 * Fills the visible screen at the camera position on layer 0, below everything else queued
		 * in the frame.
		 */
		public void drawBackdrop(int color) {
			Effects.drawShape((byte)1, MapCanvas.cameraX, MapCanvas.cameraY, SCREEN_W, SCREEN_H, true, 20, color, 0);
		}
		
		/**
		 * Rows scroll up 2 px per frame from y 320; at frame 150 the first row is at y 20 and the
		 * last of the ten at y 200. The next frame returns to the menu, and any key does so
		 * sooner.
		 */
		private void playEndingText() {
			if (++screenFrame <= 150) {
				int scrollY = -screenFrame * 2 + 320;
				for (int i = 0; i < endingTexts.length; i++) {
					Effects.drawText((byte)4, endingTexts[i], SCREEN_W / 2, scrollY + i * 20, 17, 0xffffff, 0);
				}
			} else {
				setScreen(SCREEN_MENU);
			}
		}
		
		/**
		 * Draws straight onto the Graphics instead of through the draw queue. The image shows for
		 * frames 1 to 11, and at frame 12 keyPressed('0') is called, so the screen advances just
		 * as it would on a key press.
		 */
		private void drawSplash(Graphics graphics, int stateCode) {
			Image splashImage = null;
			int white = 0xffffff;
			graphics.setColor(white);
			graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
			switch (stateCode) {
			case -3:
				splashImage = Effects.getImage(57);
				break;
			case -2:
				splashImage = Effects.getImage(90);
				break;
			case -1:
				splashImage = Effects.getImage(90);
			}
			if (++screenFrame < 12) {
				if (splashImage != null) {
					graphics.drawImage(splashImage, SCREEN_W / 2, SCREEN_H / 2, Graphics.VCENTER | Graphics.HCENTER);
				}
			} else {
				keyPressed('0');
			}
		}
		
		public void drawTitle(Graphics graphics, int x, int y) {
			drawBackdrop(0);
			Effects.drawImage(69, x, y, 20, (byte)0, 5);
			if (tickCount % 4 < 2) {
				Effects.drawOutlinedText((byte)4, "按下任意键继续", x + SCREEN_W / 2, 230, 33, 255, 0xffffff, 10);
			}
		}
		
		// Draws the image only while screenFrame is within [fromFrame, toFrame]; toFrame -99 means no upper bound
		public void drawTimedImage(int fromFrame, int toFrame, int x, int y, byte imageId, int anchor, byte transform, int layer) {
			if (MapCanvas.verifyKey17()) {
				return;
			}
			if (screenFrame >= fromFrame && toFrame == -99) {
				Effects.drawImage(imageId, x, y, anchor, transform, layer);
			}
			if (screenFrame >= fromFrame && screenFrame <= toFrame) {
				Effects.drawImage(imageId, x, y, anchor, transform, layer);
			}
		}
		
		/**
		 * Same frame window as drawTimedImage, but for a sub-rectangle of the image.
		 */
		public void drawTimedRegion(int fromFrame, int toFrame, int x, int y, byte imageId, int anchor, byte transform, int layer, int srcX, int srcY, int width, int height) {
			if (screenFrame >= fromFrame && toFrame == -99) {
				Effects.drawRegion(imageId, x, y, srcX, srcY, width, height, anchor, transform, layer);
			}
			if (screenFrame >= fromFrame && screenFrame <= toFrame) {
				Effects.drawRegion(imageId, x, y, srcX, srcY, width, height, anchor, transform, layer);
			}
		}
		
		/**
		 * The car moves right 5 px per frame with the player pinned 80 px right of it and 70 px
		 * above it. Starting at x -200, the car passes the check after 45 frames at x 25 and
		 * stops, and phase 1 keeps the player pinned for 11 more frames. Phase 2 sets player state
		 * 5 and stops pinning. Once the player's own update carries posX past 240, the loading
		 * screen follows.
		 */
		public void drawCarEscape(int cameraX, int cameraY) {
			Effects.drawShape((byte)1, MapCanvas.cameraX, MapCanvas.cameraY, SCREEN_W, SCREEN_H, true, 20, 5222617, 1);
			Effects.drawImage(4, 152, 312, 36, (byte)0, 3);
			Effects.drawImage(5, 152, 312, 36, (byte)0, 50);
			if (scrollState[2] == 0) {
				scrollState[0] += 5;
				game.player.posX = scrollState[0] + 80;
				game.player.posY = scrollState[1] - 40 - 30;
				game.player.facingLeft = false;
				game.player.setState((byte)8);
			}
			Combat.drawCar(scrollState[0], scrollState[1], GameMIDlet.frameCount % 3, 4);
			game.player.update();
			game.player.draw();
			if (scrollState[2] == 1) {
				game.player.posX = scrollState[0] + 80;
				game.player.posY = scrollState[1] - 40 - 30;
				game.player.facingLeft = false;
				game.player.setState((byte)8);
				if (++screenFrame > 10) {
					scrollState[2] = 2;
					game.player.setState((byte)5);
				}
			}
			if (scrollState[0] + 170 > 192 && scrollState[2] == 0) {
				scrollState[2] = 1;
			}
			if (game.player.posX > SCREEN_W) {
				setScreen(SCREEN_LOADING);
			}
		}
		
		/**
		 * Called once per frame: counts the tick, draws the current screen, then flushes the draw
		 * queue through drawOverlay. On the play screen game.update also runs here, so game logic
		 * advances at the paint rate.
		 */
		protected void paint(Graphics graphics) {
			tickCount++;
			graphics.setFont(smallFont);
			switch (screenState) {
				case SCREEN_LOGO:
					drawSplash(graphics, SCREEN_LOGO);
					break;
				case SCREEN_SPLASH:
					drawSplash(graphics, SCREEN_SPLASH);
					break;
				case SCREEN_SPLASH_END:
					drawSplash(graphics, SCREEN_SPLASH_END);
					break;
				case SCREEN_TITLE:
					drawTitle(graphics, 0, 0);
					break;
				case SCREEN_LOADING:
					drawLoading(graphics, MapCanvas.cameraX, MapCanvas.cameraY);
					break;
				case SCREEN_MENU:
					// Screens drawn at camera-relative positions translate by the negative camera
					// so they land on the visible screen; the translation also applies to
					// drawOverlay later in the same paint.
					graphics.translate(- MapCanvas.cameraX, - MapCanvas.cameraY);
					drawMainMenu(MapCanvas.cameraX, MapCanvas.cameraY, 0);
					break;
				case SCREEN_PAUSE_MENU:
					graphics.translate(- MapCanvas.cameraX, - MapCanvas.cameraY);
					drawPauseMenu(MapCanvas.cameraX, MapCanvas.cameraY, 2000);
					break;
				case SCREEN_HELP:
					graphics.translate(- MapCanvas.cameraX, - MapCanvas.cameraY);
					drawHelp(graphics, MapCanvas.cameraX, MapCanvas.cameraY);
					break;
				case SCREEN_ABOUT:
					graphics.translate(- MapCanvas.cameraX, - MapCanvas.cameraY);
					drawAbout(graphics, MapCanvas.cameraX, MapCanvas.cameraY);
					break;
				case SCREEN_PLAY:
					game.update();
					game.paint(graphics, true);
					// Play draws one frame, then switches to the paused screen without calling
					// setScreen, so screenFrame and menuIndex keep their values.
					if (paused) {
						screenState = SCREEN_PAUSED;
					}
					break;
				case SCREEN_CONTINUE:
					graphics.translate(- MapCanvas.cameraX, - MapCanvas.cameraY);
					drawContinuePrompt(MapCanvas.cameraX, MapCanvas.cameraY, 2000);
					break;
				case SCREEN_PAUSED:
					// The paused screen draws directly and clears paused; only the left soft key
					// leaves it.
					graphics.setColor(0xffffff);
					graphics.drawString("暂停", SCREEN_W / 2, SCREEN_H / 2, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("返回", 1, SCREEN_H - 1, Graphics.BOTTOM | Graphics.LEFT);
					paused = false;
					break;
				case SCREEN_DIALOG:
					game.paint(graphics, true);
					drawDialog(graphics, MapCanvas.cameraX, MapCanvas.cameraY);
					break;
				case SCREEN_DIALOG_OPEN:
					game.paint(graphics, true);
					drawSlideIn(MapCanvas.cameraX, MapCanvas.cameraY);
					break;
				case SCREEN_REVEAL:
					game.paint(graphics, false);
					drawReveal(graphics);
					break;
				case SCREEN_TRANSITION:
					drawTransition(graphics);
					break;
				case SCREEN_WALK_IN:
					drawWalkIn(graphics);
					break;
				case SCREEN_ENDING:
					drawBackdrop(0);
					playEndingText();
					break;
				case SCREEN_SOUND_PROMPT:
					drawSoundPrompt();
					break;
				case SCREEN_LOAD_ASSETS:
					drawLoadAssets(graphics, 0, 0);
					break;
				case SCREEN_BLANK:
					drawBackdrop(0);
					break;
				case SCREEN_CAR_ESCAPE:
					drawBackdrop(0);
					drawCarEscape(0, 0);
					break;
				case SCREEN_SHOP:
					drawBackdrop(0);
					drawShop(36, 41);
					drawSoftKeys("购买", "返回");
					break;
				default:
					break;
			}
			// Queued items from all the draw calls above are rendered here, after any direct
			// drawing, so they end up on top of it.
			drawOverlay(graphics);
		}
		
		private void drawWalkIn(Graphics g) {
			game.player.facingLeft = false;
			if (game.player.pendingAction != 21) game.player.setState((byte) 21);
            // The player moves without input until past x 40. Then mode 0 opens dialog 0, other
            // modes return to gameplay, and a pose is chosen by mode.
            if (game.player.posX > 40) {
                if (game.mode == 0) game.startDialog(0);
                else setScreen(SCREEN_PLAY);
                
                PlatformerActor.visible = false;
                
                switch (game.mode) {
	                case 7:
	                    game.player.setState((byte) 21);
	                    break;
	                case 9:
	                case 10:
	                case 11:
	                case 12:
	                    game.player.setState((byte) 41);
	                    break;
	                default:
	                    game.player.setState((byte) 8);
                }
            }
            // Modes above 9 get pose 41 on every frame, not only once the player passes x 40.
            if (game.mode > 9) game.player.setState((byte) 41);
            
            game.player.update();
            game.paint(g, true);
		}
		
		/**
		 * Only draws the prompt. keyPressed reloads through SCREEN_LOADING on left soft, fire or
		 * 5, and returns to the menu on right soft.
		 */
		private void drawContinuePrompt(int x, int y, int layer) {
			Effects.drawText((byte)4, "是否继续游戏", SCREEN_W / 2, 70, 17, 0xffffff, 1);
			drawSoftKeys("继续", "返回菜单");
		}
		
		/**
		 * Runs for ten frames, each passing the current screenFrame to game.loadStep before
		 * incrementing it, with the red bar growing 24 px per frame. When the shop has set
		 * screenFrame to -1, loadStep receives -1 first. keyFlags is cleared at the end so keys
		 * held while loading carry no state into the reveal.
		 */
		private void drawLoading(Graphics g, int camX, int camY) {
			if (MapCanvas.verifyKey2()) {
				return;
			}
			drawBackdrop(0);
			Effects.drawText((byte)4, "加载中", SCREEN_W / 2, 150, 17, 0xffffff, 10);
			Effects.drawShape((byte)1, 0, 180, screenFrame * SCREEN_W / 10, 2, true, 20, 0xff0000, 10);
			game.loadStep(screenFrame);
			if (++screenFrame >= 10) {
				keyFlags = 0;
				setScreen(SCREEN_REVEAL);
			}
		}
		
		/**
		 * Black bars grow 4 px per frame from the top and, anchored bottom-left at y 320, from the
		 * bottom. They reach 40 px at frame 10, matching the bars drawDialog draws, and frame 11
		 * opens the dialog.
		 */
		public void drawSlideIn(int cameraX, int cameraY) {
			Effects.drawShape((byte)1, cameraX, cameraY, SCREEN_W, (screenFrame > 10 ? 10 : screenFrame) * 4, true, 20, 0, 2000);
			Effects.drawShape((byte)1, cameraX, cameraY + 320, SCREEN_W, (screenFrame > 10 ? 10 : screenFrame) * 4, true, 36, 0, 2000);
			screenFrame++;
			if (screenFrame >= 11) {
				setScreen(SCREEN_DIALOG);
			}
		}
		
		/**
		 * Maps a tag letter to RGB: 'B' gives 0xffff00, 'R' gives 0xff0000, and 'W' or any other
		 * character gives white.
		 */
		public static int colorForCode(char c) {
			int result;
			switch (c) {
			case 'B':
				result = 0xffff00;
				break;
			case 'R':
				result = 0xff0000;
				break;
			default:
				result = 0xffffff;
				break;
			case 'W':
				result = 0xffffff;
				break;
			}
			return result;
		}
		
		// '#' followed by a color code marks a color change; tags are stripped from the text
	    public static void parseColorTags(String text) {
	    	int len = text.length();
	    	byte counter = 0;
	    	for (int i = 0; i < len; i++) {
	    		if (text.charAt(i) == '#') {
	    			counter++;
	    		}
	    	}
	    	colorTags = new int[counter][2];
	    	// A tag takes the first row still holding colour 0, and the jth tag's position
	    	// subtracts 2 * j for the two characters each earlier tag removes. Example:
	    	// "ab#Rcd#Be" gives {2, 0xff0000} and {4, 0xffff00}, which point at c and e in the
	    	// stripped "abcde".
	    	for (int i = 0; i < len; i++) {
	    		if (text.charAt(i) == '#') {
	    			for (int j = 0; j < colorTags.length; j++) {
	    				if (colorTags[j][1] == 0) {
	    					colorTags[j][0] = i - 2 * j;
	    					colorTags[j][1] = colorForCode(text.charAt(i + 1));
	    					break;
	    				}
	    			}
	    		}
	    	}
	    	// Skips each '#' together with the code after it, and appends every other character to
	    	// textLines one at a time.
	    	for (int i = 0; i < len; i++) {
	    		if (text.charAt(i) == '#') {
	    			i++;
	    		} else {
	    			appendString(text.substring(i, i + 1));
	    		}
	    	}
	    }
		
	    /**
	     * Each call copies the whole array into a new one that is one element longer, so n appends
	     * copy about n²/2 elements; a null textLines starts a one-element array.
	     */
	    public static void appendString(String str) {
	    	if (textLines != null) {
	    		String[] oldArray = textLines;
	    		textLines = new String[oldArray.length + 1];
	    		for (int i = 0; i < oldArray.length; i++) {
	    			textLines[i] = oldArray[i];
	    		}
	    		textLines[textLines.length - 1] = str;
	    	} else {
	    		textLines = new String[1];
	    		textLines[0] = str;
	    	}
	    }
		
		/**
		 * Starts the current dialog line with an empty page at its first character and white text.
		 */
		static void loadDialogLine() {
			currentLine = dialogLines[dialogIndex][dialogLine];
			lineStart = 0;
			lineEnd = 0;
			textColor = 0xffffff;
		}
		
		/**
		 * Draws the top and bottom black bars and the box, then the shown part of currentLine. A
		 * fire press does one of three things: if the whole line is shown, it moves to the next
		 * line or ends the conversation; if the page is still typing, it shows the page complete;
		 * if the page is complete, it starts the next page at lineEnd.
		 */
		public void drawDialog(Graphics graphics, int cameraX, int cameraY) {
			Effects.drawShape((byte)1, cameraX, cameraY, 240, 40, true, 20, 0, 2000);
			Effects.drawShape((byte)1, cameraX, cameraY + 320, 240, 40, true, 36, 0, 2000);
			if (advanceRequested) {
				advanceRequested = false;
				int len = currentLine.length();
				if (lineEnd >= len) {
					if (dialogLine >= dialogLines[dialogIndex].length - 1) {
						onDialogEnd();
						// onDialogEnd changes the screen, so no box or text is drawn on this
						// frame.
						return;
					}
					dialogLine++;
					loadDialogLine();
				} else if (lineEnd < lineStart + charsPerLine * 1) {
					// Example: with charsPerLine at 12, a 30-character line pages as 0-12, 12-24
					// and 24-30, and pressing fire halfway through typing jumps lineEnd straight
					// to 12.
					lineEnd = Math.min(lineStart + charsPerLine * 1, len);
				} else {
					lineStart = lineEnd;
				}
			}
			drawDialogBox(cameraX, cameraY + 320, 30000);
			int pos = lineStart;
			int row = 0;
			int nextEnd;
			do {
				// 200 px of text width divided by the width of one wide glyph; the result also
				// sets the page length used by the next advance.
				charsPerLine = 200 / smallFont.charWidth('字');
				nextEnd = Math.min(pos + charsPerLine, lineEnd);
				// Rows are 18 px apart, starting 39 px above the screen bottom, left-anchored at x
				// 20 on layer 30000 above the box.
				Effects.drawText((byte)4, currentLine.substring(pos, nextEnd), cameraX + 20, cameraY + 320 - 44 + (18 * row) + 5, 20, 0xffffff, 30000);
				pos = nextEnd;
				row++;
			} while (nextEnd < lineEnd);
			// Typing step: one more character per frame until the page end or the end of the line.
			if (lineEnd < Math.min(lineStart + charsPerLine * 1, currentLine.length())) {
				lineEnd++;
			}
		}
		
		/**
		 * Draws the 240x50 dialog panel anchored bottom-left at the given y; dialogFlags needs an
		 * entry for the current line.
		 */
		public void drawDialogBox(int cameraX, int cameraY, int layer) {
			byte frame;
			frame = dialogFlags[dialogIndex][dialogLine];
			Effects.drawShape((byte)1, cameraX, cameraY, 240, 50, true, 36, 8795523, layer);
			switch (frame) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			default:
				break;
			}
		}
		
		/**
		 * Conversations 2 and 5 end in the grid transition. Conversation 3 resumes play with
		 * player state 46 and sets Combat.stageFlags[2]. Every other index simply resumes play.
		 */
		public void onDialogEnd() {
			switch (dialogIndex) {
			case 2:
			case 5:
				setScreen(SCREEN_TRANSITION);
				break;
			case 3:
				setScreen(SCREEN_PLAY);
				game.player.setState((byte)46);
				Combat.stageFlags[2] = 1;
				break;
			default:
				setScreen(SCREEN_PLAY);
			}
		}
		
		/**
		 * Each cell gets a square centred in its 30 px cell with side min(2 * gridValues[row],
		 * 30), so the rows fill from the top down. When gridValues[0] reaches gridLimit, images
		 * and flags are reset, the counters zeroed and the next screen chosen from hitPoints and
		 * game.mode.
		 */
		private void drawTransition(Graphics graphics) {
			MapCanvas.setCameraOrigin(0, 0);
			if (gridValues[0] < gridLimit) {
				for (int i = 0; i < gridRows; i++) {
					for (int j = 0; j < gridColumns; j++) {
						Effects.drawShape((byte)1,
							MapCanvas.cameraX + cellPixels / 2 + j * cellPixels - (gridValues[i] > cellPixels / 2 ? cellPixels / 2 : gridValues[i]), 
							MapCanvas.cameraY + cellPixels / 2 + i * cellPixels - (gridValues[i] > cellPixels / 2 ? cellPixels / 2 : gridValues[i]), 
							gridValues[i] * 2 > cellPixels ? cellPixels : gridValues[i] * 2, 
							gridValues[i] * 2 > cellPixels ? cellPixels : gridValues[i] * 2, true, 20, 0, 500);
					}
				}
			} else {
				Effects.releaseAllImages();
				Combat.flags = new byte[]{0, 0, 0};
				for (int i = 0; i < gridRows; i++) {
					gridValues[i] = 0;
				}
				MapCanvas.setCameraOrigin(0, 0);
				// Clears any shop upgrade, so an upgrade bought in the shop lasts until the next
				// transition.
				PlatformerActor.attackPhase = 0;
				// A player with no hitPoints goes to the continue prompt before the mode is looked
				// at.
				if (game.player.hitPoints <= 0) {
					setScreen(SCREEN_CONTINUE);
					return;
				}
				// Mode 18 goes to the ending. Mode 2 moves to mode 0 and saves, and mode 4 jumps
				// to 7 and saves. Every other mode opens the shop, with mode 7 first becoming 8.
				if (game.mode == 18) {
					setScreen(SCREEN_ENDING);
				} else if (game.mode == 2) {
					setScreen(SCREEN_LOADING);
					game.mode = 0;
					storyFlag = 1;
					game.saveGame();
				} else if (game.mode == 4) {
					game.mode = 7;
					setScreen(SCREEN_LOADING);
					game.saveGame();
				} else {
					if (game.mode == 7) {
						game.mode = 8;
					}
					if (game.mode != 7) {
						setScreen(SCREEN_SHOP);
					}
				}
			}
			// Counters advance after drawing. A row gains one only in a frame where the row above
			// is already above threshold, which gives the one-frame lag per row.
			screenFrame++;
			gridValues[0]++;
			for (int i = 0; i < gridValues.length - 1; i++) {
				if (gridValues[i] > threshold) {
					gridValues[i + 1]++;
				}
			}
		}
		
		/**
		 * Four arcs of (10 - screenFrame) * 9 degrees start at 0, 90, 180 and 270 degrees on a 400
		 * px disc centred on the screen. At frame 0 they join into a full disc, and each shrinks
		 * by 9 degrees per frame until frame 10 ends the reveal.
		 */
		private void drawReveal(Graphics graphics) {
			if (screenFrame < 10) {
				for (int i = 0; i < 4; i++) {
					int centerX = MapCanvas.cameraX - 200 + (SCREEN_W / 2);
					int centerY = MapCanvas.cameraY - 200 + (SCREEN_H / 2);
					Effects.drawArc((byte)2, centerX, centerY, 400, 400, i * 90, (10 - screenFrame) * 9, true, 20, 0, 3000);
				}
			} else {
				// After the reveal, mode 2 opens dialog 5 or 4 depending on soundPromptShown;
				// other modes go to screen 16.
				if (game.mode == 1) {
					setScreen(SCREEN_WALK_IN);
				} else if (game.mode == 2) {
					if (soundPromptShown) {
						game.startDialog(5);
					} else {
						game.startDialog(4);
					}
				} else {
					setScreen(SCREEN_WALK_IN);
				}
			}
			screenFrame++;
		}
		
	    /**
	     * Reads the resource in 512-byte chunks into memory and decodes it as UTF-8. A missing
	     * resource or any exception yields the empty string, while a true MapCanvas.verifyKey2()
	     * yields null instead.
	     */
	    public String readTextResource(String path) {
	    	if (MapCanvas.verifyKey2()) {
	    		return null;
	    	}
	    	String text = "";
	    	ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	    	DataOutputStream dataOut = new DataOutputStream(byteOut);
	    	byte[] buffer = new byte[512];
	    	try {
	    		Class cls = getClass();
	    		String fullPath = "/" + path;
	    		InputStream input = MapCanvas.openResource(cls, fullPath);
	    		if (input != null) {
	    			int bytesRead;
	    			while ((bytesRead = input.read(buffer)) > 0) {
	    				dataOut.write(buffer, 0, bytesRead);
	    			}
	    			byte[] bytes = byteOut.toByteArray();
	    			text = new String(bytes, "UTF-8");
	    			input.close();
	    		}
	    		dataOut.close();
	    		byteOut.close();
	    	} catch (Exception e) {
	    		System.out.println("getTextByUTF Error:");
	    	}
	    	return text;
	    }
		
	    /**
	     * Returns the resource's non-blank lines, trimmed, or null when MapCanvas.verifyKey17() is
	     * true.
	     */
	    public String[] readLines(String path) {
	    	if (MapCanvas.verifyKey17()) {
	    		return null;
	    	}
	    	String fullText = readTextResource(path);
	    	return splitString(fullText, "\n");
	    }
		
		/**
		 * Splits on every occurrence of delimiter, drops a carriage return just before it, trims
		 * each piece and skips empty ones. Example: "a\r\n\nb" with "\n" finds pos 2, so end is 1
		 * and the token is a; next comes an empty token that is skipped; then b at the end of the
		 * string.
		 */
		public static String[] splitString(String full, String delimiter) {
			Vector vector = new Vector();
			int index = 0;
			boolean done = false;
			while (!done) {
				int pos = full.indexOf(delimiter, index);
				if (pos == -1) {
					pos = full.length();
					done = true;
				}
				int end = pos;
				if (pos > 0 && full.charAt(pos - 1) == '\r') {
					end = pos - 1;
				}
				String token = full.substring(index, end).trim();
				if (!token.equalsIgnoreCase("")) {
					vector.addElement(token);
				}
				index = pos + 1;
			}
			String[] result = new String[vector.size()];
			vector.copyInto(result);
			return result;
		}
		
	    /**
	     * Cuts text into pieces of at most 10 characters: 23 characters give pieces of 10, 10 and
	     * 3, and an empty string gives an empty Vector. Returns null when MapCanvas.verifyKey2()
	     * is true.
	     */
	    public Vector splitByLength(String text) {
	    	if (MapCanvas.verifyKey2()) {
	    		return null;
	    	}
	        Vector vector = new Vector();
	        int i = 0;
	        int chunkSize = 10;
	        while (!text.equals("")) {
	            if (text.length() > chunkSize) {
	                vector.addElement(text.substring(0, chunkSize));
	                text = text.substring(chunkSize);
	            } else {
	                vector.addElement(text);
	                text = "";
	            }
	        }
	        return vector;
	    }
		
		/**
		 * Writes the about lines centred, 20 px apart from y 15, with only a right soft-key label;
		 * either soft key or fire returns to the previous screen.
		 */
		private void drawAbout(Graphics graphics, int cameraX, int cameraY) {
			drawBackdrop(0);
			for (int i = 0; i < aboutLines.length; i++) {
				Effects.drawText((byte)4, aboutLines[i], cameraX + SCREEN_W / 2, cameraY + 15 + i * 20, 17, 0xffffff, 1);
			}
			drawSoftKeys("", "返回");
		}
		
		/**
		 * Fills the screen, then places one corner image at each corner with anchors top-left,
		 * top-right, bottom-left and bottom-right and transform values 0 to 3.
		 */
		public void drawFrame(int cameraX, int cameraY, int layer) {
			Effects.drawShape((byte)1, cameraX, cameraY, 240, 320, true, 20, 0, layer);
			Effects.drawImage(79, cameraX, cameraY, 20, (byte)0, layer);
			Effects.drawImage(79, cameraX + 240, cameraY, 24, (byte)1, layer);
			Effects.drawImage(79, cameraX, cameraY + 320, 36, (byte)2, layer);
			Effects.drawImage(79, cameraX + 240, cameraY + 320, 40, (byte)3, layer);
		}
		
		private void drawHelp(Graphics graphics, int cameraX, int cameraY) {
			drawBackdrop(0);
			helpPageCount = (helpLines.length - 1) / HELP_PAGE_SIZE + 1;
			if (screenFrame >= helpPageCount || screenFrame < 0) {
				screenFrame = (screenFrame + helpPageCount) % helpPageCount;
			}
			int startLine = screenFrame * HELP_PAGE_SIZE;
			Effects.drawText((byte)4, "游戏帮助", cameraX + SCREEN_W / 2 + 1, cameraY + 30, 17, 0xffffff, 3000);
			for (int i = 0; i < HELP_PAGE_SIZE && startLine + i < helpLines.length; i++) {
				Effects.drawText((byte)4, helpLines[startLine + i], cameraX + SCREEN_W / 2, cameraY + 55 + i * 20, 17, 0xffffff, 3000);
			}
			if (screenFrame != 0) {
				Effects.drawText((byte)4, "<<", cameraX + SCREEN_W / 2 - 1, cameraY + 195, 24, 0xffffff, 3000);
			}
			if (screenFrame != helpPageCount - 1) {
				Effects.drawText((byte)4, ">>", cameraX + SCREEN_W / 2 + 1, cameraY + 195, 20, 0xffffff, 3000);
			}
			drawSoftKeys("", "返回");
		}
		
		/**
		 * Records the key in lastKey and keyFlags, then acts according to the current screen. Menu
		 * choices are only flagged here and run during the next paint. On the car escape screen,
		 * keys are ignored apart from a debug print, and keyFlags is not touched.
		 */
		public void keyPressed(int keyCode) {
			if (screenState == SCREEN_CAR_ESCAPE) {
				System.out.println("x" + game.player.posX + "y" + game.player.posY + "sx" + game.player.spawnX + "sy" + game.player.spawnY + "curStatus" + game.player.pendingAction);
				return;
			}
			lastKey = keyCode;
			setKeyFlag(lastKey);
			switch (screenState) {
			case SCREEN_LOGO:
				Effects.releaseImage(57);
				setScreen(SCREEN_SPLASH);
				break;
			case SCREEN_SPLASH:
				Effects.releaseImage(90);
				setScreen(SCREEN_TITLE);
				break;
			case SCREEN_TITLE:
				setScreen(SCREEN_LOAD_ASSETS);
				break;
			case SCREEN_MENU:
				switch (keyCode) {
				case KEY_LEFT_SOFT_CODE:
				case KEY_FIRE_CODE:
				case KEY_5:
					// Keys are ignored until the slide-in and slide-out animation reaches phase 2.
					if (introPhase == 2) {
						actionPending = true;
					}
					break;
				case KEY_DOWN_CODE:
				case KEY_8:
					if (introPhase == 2) {
						// Phase 3 slides the newly selected button in from offscreenX.
						introPhase = 3;
						if (menuIndex < 4) {
							menuIndex++;
						} else {
							menuIndex = 0;
						}
					}
					break;
				case KEY_UP_CODE:
				case KEY_2:
					if (introPhase == 2) {
						introPhase = 3;
						if (menuIndex > 0) {
							menuIndex--;
						} else {
							menuIndex = 4;
						}
					}
					break;
				default:
					break;
				}
				break;
			case SCREEN_PAUSE_MENU:
				switch (keyCode) {
				case KEY_LEFT_SOFT_CODE:
				case KEY_FIRE_CODE:
				case KEY_5:
					actionPending = true;
					break;
				case KEY_DOWN_CODE:
				case KEY_8:
					if (menuIndex < 2) {
						menuIndex++;
					} else {
						menuIndex = 0;
					}
					break;
				case KEY_UP_CODE:
				case KEY_2:
					if (menuIndex > 0) {
						menuIndex--;
					} else {
						menuIndex = 2;
					}
					break;
				default:
					break;
				}
				break;
			case SCREEN_HELP:
				switch (keyCode) {
				case KEY_RIGHT_SOFT_CODE:
				case KEY_LEFT_SOFT_CODE:
				case KEY_FIRE_CODE:
					screenFrame = 0;
					// setScreen also zeroes screenFrame; the help screen returns to whichever
					// screen opened it.
					setScreen(prevScreenState);
					break;
				// KEY_RIGHT_CODE pages forward and KEY_LEFT_CODE pages back. Both stop at the
				// ends instead of wrapping.
				case KEY_RIGHT_CODE:
					if (screenFrame < helpPageCount - 1) {
						screenFrame++;
					}
					break;
				case KEY_LEFT_CODE:
					if (screenFrame > 0) {
						screenFrame--;
					}
					break;
				default:
					break;
				}
				break;
			case SCREEN_ABOUT:
				switch (keyCode) {
				case KEY_RIGHT_SOFT_CODE:
				case KEY_LEFT_SOFT_CODE:
				case KEY_FIRE_CODE:
					setScreen(prevScreenState);
					break;
				default:
					break;
				}
				break;
			case SCREEN_PLAY:
				// The game sees every key first, including the soft keys that then leave play.
				game.handleKey(keyCode);
				switch (keyCode) {
				case KEY_RIGHT_SOFT_CODE:
					setScreen(SCREEN_PAUSE_MENU);
					break;
				case KEY_LEFT_SOFT_CODE:
					setScreen(SCREEN_PAUSED);
					break;
				default:
					break;
				}
				break;
			case SCREEN_CONTINUE:
				switch (keyCode) {
				case KEY_RIGHT_SOFT_CODE:
					setScreen(SCREEN_MENU);
					break;
				case KEY_LEFT_SOFT_CODE:
				case KEY_FIRE_CODE:
				case KEY_5:
					setScreen(SCREEN_LOADING);
					break;
				default:
					break;
				}
				break;
			case SCREEN_PAUSED:
				switch (keyCode) {
				case KEY_LEFT_SOFT_CODE:
					setScreen(SCREEN_PLAY);
					break;
				default:
					break;
				}
				break;
			case SCREEN_DIALOG:
				switch (keyCode) {
				case KEY_FIRE_CODE:
				case KEY_5:
					switch (lastKey) {
					case KEY_FIRE_CODE:
					case KEY_5:
						advanceRequested = true;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case SCREEN_ENDING:
				setScreen(SCREEN_MENU);
				break;
			case SCREEN_SHOP:
				// In the shop, screenFrame is the highlighted item, 0 to 2; the up and down keys
				// move it and stop at the ends without wrapping.
				switch (lastKey) {
				case KEY_RIGHT_SOFT_CODE:
					Effects.releaseAllImages();
					if (game.mode == 1) {
						// Mode 1 leaves through screen 22 with hitPoints refilled from maxHitPoints and
						// mode advanced by two, then saves.
						setScreen(SCREEN_CAR_ESCAPE);
						game.player.hitPoints = game.player.maxHitPoints;
						game.player.pendingAction = 8;
						game.mode++;
						game.mode++;
						System.out.println("out" + game.player.pendingAction);
						game.saveGame();
					} else {
						// Mode 4 goes to 7, as it does in the transition; other modes advance by
						// one. screenFrame is set to -1 after setScreen, so the loading screen's
						// first loadStep call receives -1.
						if (game.mode == 4) {
							game.mode = 7;
							game.saveGame();
							setScreen(SCREEN_LOADING);
							screenFrame = -1;
						} else {
							game.mode++;
							game.saveGame();
							setScreen(SCREEN_LOADING);
							screenFrame = -1;
						}
					}
					break;
				case KEY_LEFT_SOFT_CODE:
				case KEY_FIRE_CODE:
				case KEY_5:
					// Buy an upgrade with the score if enough is collected
					if (screenFrame == 0 && Combat.score >= 299) {
						PlatformerActor.attackPhase = 1;
						Combat.score -= 299;
					} else if (screenFrame == 1 && Combat.score >= 499) {
						PlatformerActor.attackPhase = 2;
						Combat.score -= 499;
					} else if (screenFrame == 2 && Combat.score >= 799) {
						PlatformerActor.attackPhase = 3;
						Combat.score -= 799;
					}
					break;
				case KEY_DOWN_CODE:
				case KEY_8:
					if (screenFrame < 2) {
						screenFrame++;
					}
					break;
				case KEY_UP_CODE:
				case KEY_2:
					if (screenFrame > 0) {
						screenFrame--;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		
		public void keyReleased(int keyCode) {
			// In mode 2 releases go to the car and keyFlags is left as it is.
			if (game.mode == 2) {
				game.car.onKeyReleased(keyCode);
			} else {
				// Outside mode 2, the released key's bit is cleared, and on the play screen
				// game.tickPlayer is called once per release.
				clearKeyFlag(keyCode);
				if (screenState == SCREEN_PLAY) {
					game.tickPlayer();
				}
			}
		}
		
		/**
		 * Sorts the queue by layer and renders it in that order, so higher layers paint over lower
		 * ones; it then empties the queue so the next frame starts fresh.
		 */
		private void drawOverlay(Graphics graphics) {
			sortDrawQueue();
			for (int i = 0; i < Effects.queueSize; i++) {
				Effects.render(graphics, Effects.drawOrder[i]);
			}
			Effects.queueSize = 0;
		}
		
		// Insertion sort of the queued draw items by their layer
		private void sortDrawQueue() {
			int insertValue = 0;
			for (int i = 1; i < Effects.queueSize; i++) {
				// Only a strictly lower layer moves an item, so items on the same layer keep their
				// queued order. The do-while can make its first shift without checking, because
				// the test above has already found the item before it higher.
				if (Effects.layers[Effects.drawOrder[i]] < Effects.layers[Effects.drawOrder[i - 1]]) {
					insertValue = Effects.drawOrder[i];
					int j = i - 1;
					do {
						Effects.drawOrder[j + 1] = Effects.drawOrder[j];
						j--;
					} while (j >= 0 && Effects.layers[insertValue] < Effects.layers[Effects.drawOrder[j]]);
					Effects.drawOrder[j + 1] = insertValue;
				}
			}
		}
		
		/**
		 * When the canvas is shown again while paused, play resumes for one frame with paused set;
		 * paint turns that back into the paused screen, which waits for the left soft key.
		 */
		public void showNotify() {
			if (screenState == SCREEN_PAUSED) {
				setScreen(SCREEN_PLAY);
				paused = true;
				repaint();
			}
		}
		
		/**
		 * Hiding during play switches to the paused screen.
		 */
		public void hideNotify() {
			if (screenState == SCREEN_PLAY) {
				setScreen(SCREEN_PAUSED);
			}
		}
		
		/**
		 * Gives each known key its own bit; star, hash and any other codes give 0, so setting,
		 * clearing or testing them has no effect.
		 */
		public static int keyToBit(int k) {
			switch (k) {
				case KEY_UP_CODE: return 1;
				case KEY_DOWN_CODE: return 2;
				case KEY_LEFT_CODE: return 4;
				case KEY_RIGHT_CODE: return 8;
				case KEY_LEFT_SOFT_CODE: return 16;
				case KEY_FIRE_CODE: return 64;
				case KEY_RIGHT_SOFT_CODE: return 32;
				case KEY_0: return 128;
				case KEY_1: return 256;
				case KEY_2: return 512;
				case KEY_3: return 1024;
				case KEY_4: return 2048;
				case KEY_5: return 4096;
				case KEY_6: return 8192;
				case KEY_7: return 16384;
				case KEY_8: return 32768;
				case KEY_9: return 65536;
			}
			return 0;
		}
		
		public static boolean isKeyFlagSet(int k) {
			int bit = keyToBit(k);
			return (keyFlags & bit) != 0;
		}
		
		public static void setKeyFlag(int k) {
			int bit = keyToBit(k);
			keyFlags |= bit;
		}
		
		public static void clearKeyFlag(int k) {
			int bit = keyToBit(k);
			keyFlags &= ~bit;
		}
		
		/**
		 * Draws the question near the bottom, with the two answers in the soft-key corners
		 * anchored bottom-left and bottom-right at y 314.
		 */
		private void drawSoundPrompt() {
			drawBackdrop(0);
			Effects.drawText((byte)4, "开启声音？", SCREEN_W / 2, 269, 17, 0xffffff, 10);
			Effects.drawText((byte)4, "是", 10, SCREEN_H - 20 + 14, 36, 0xffffff, 10);
			Effects.drawText((byte)4, "否", SCREEN_W - 10, SCREEN_H - 20 + 14, 40, 0xffffff, 10);
		}
		
		/**
		 * Runs over 15 frames with the bar growing 16 px per frame, loading one group of clip and
		 * frame data on certain frames before opening the menu at frame 15. Case 4 has no break,
		 * so frame 4 releases images and also performs the case 5 loads; frames 7 and 11 load
		 * nothing.
		 */
		public void drawLoadAssets(Graphics graphics, int x, int y) {
			drawBackdrop(0);
			Effects.drawText((byte)4, "加载中", SCREEN_W / 2, 150, 17, 0xffffff, 10);
			Effects.drawShape((byte)1, 0, 180, screenFrame * SCREEN_W / 15, 2, true, 20, 0xff0000, 10);
			screenFrame++;
			switch (screenFrame) {
				case 4:
					Effects.releaseAllImages();
				case 5:
					Combat.enemy0Clips = game.readClipData("enemy0clip.dat");
					Combat.enemy0Frames = game.readFrameData("enemy0frame.dat");
					break;
				case 6:
					Combat.enemy1Clips = game.readClipData("enemy1clip.dat");
					Combat.enemy1Frames = game.readFrameData("enemy1frame.dat");
					break;
				case 8:
					Combat.heroClips = game.readClipData("roleclip.dat");
					// The hero and role sets read their frames with readPixelData, and the enemy
					// and boss sets with readFrameData.
					Combat.heroFrames = game.readPixelData("roleframe.dat");
					break;
				case 9:
					Combat.role2Clips = game.readClipData("role2clip.dat");
					Combat.role2Frames = game.readPixelData("role2frame.dat");
					break;
				case 10:
					Combat.role3Clips = game.readClipData("role3clip.dat");
					Combat.role3Frames = game.readPixelData("role3frame.dat");
					break;
				case 12:
					Combat.boss2Clips = game.readClipData("boss2clip.dat");
					Combat.boss2Frames = game.readFrameData("boss2frame.dat");
					break;
				case 13:
					Combat.enemy3Clips = game.readClipData("enemy3clip.dat");
					Combat.enemy3Frames = game.readFrameData("enemy3frame.dat");
					break;
				case 14:
					Combat.bossClips = game.readClipData("bossclip.dat");
					Combat.bossFrames = game.readFrameData("bossframe.dat");
					break;
				case 15:
					setScreen(SCREEN_MENU);
					break;
			}
		}

		/**
		 * Draws the shop background, then three item panels 56 px apart taken from 35 px rows of
		 * the source image, then the cursor image on the selected item, then the score through
		 * Combat.drawDigits.
		 */
		public void drawShop(int x, int y) {
			Effects.drawImage(83, 0, 0, 20, (byte)0, 10);
			for (int i = 0; i < 3; i++) {
				Effects.drawRegion(85, x + 5, y + 56 + i * 56 + 2, 0, 
					35 * (screenFrame > 2 ? i + 1 : i), 140, 35, 20, (byte)0, 10);
			}
			Effects.drawImage(84, x + 5, y + 56 + 56 * (screenFrame > 2 ? 2 : screenFrame), 20, (byte)0, 10);
			Combat.drawDigits((byte)58, Combat.score, x + 240 - 104, 18, 6, 11, 20, 200);
		}
		
		/**
		 * Draws the labels bottom-left and bottom-right of the visible screen on layer 50; passing
		 * the literal "" leaves that side blank.
		 */
		public void drawSoftKeys(String leftText, String rightText) {
			if (leftText != "") {
				Effects.drawText((byte)4, leftText, MapCanvas.cameraX + 5, MapCanvas.cameraY + 320 - 1, 36, 0xffffff, 50);
			}
			if (rightText != "") {
				Effects.drawText((byte)4, rightText, MapCanvas.cameraX + 240 - 5, MapCanvas.cameraY + 320 - 1, 40, 0xffffff, 50);
			}
		}
	}
