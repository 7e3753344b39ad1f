package androidx.coordinatorlayout;

public final class R {
	public static final class attr {
		public static final int coordinatorLayoutStyle = 0x7f030140;
		public static final int keylines = 0x7f030282;
		public static final int layout_anchor = 0x7f030292;
		public static final int layout_anchorGravity = 0x7f030293;
		public static final int layout_behavior = 0x7f030294;
		public static final int layout_dodgeInsetEdges = 0x7f0302c5;
		public static final int layout_insetEdge = 0x7f0302cf;
		public static final int layout_keyline = 0x7f0302d0;
		public static final int statusBarBackground = 0x7f030426;
	}

	public static final class id {
		public static final int bottom = 0x7f08009d;
		public static final int end = 0x7f080158;
		public static final int left = 0x7f0801ed;
		public static final int none = 0x7f080290;
		public static final int right = 0x7f080314;
		public static final int start = 0x7f08037b;
		public static final int top = 0x7f0803f1;
	}

	public static final class style {
		public static final int Widget_Support_CoordinatorLayout = 0x7f11045d;
	}

	public static final class styleable {
		public static final int[] CoordinatorLayout = {
			0x7f030282, 0x7f030426
		};
		public static final int[] CoordinatorLayout_Layout = {
			0x010100b3, 0x7f030292, 0x7f030293, 0x7f030294,
			0x7f0302c5, 0x7f0302cf, 0x7f0302d0
		};
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
		public static final int CoordinatorLayout_Layout_layout_anchor = 1;
		public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
		public static final int CoordinatorLayout_Layout_layout_behavior = 3;
		public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
		public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
		public static final int CoordinatorLayout_Layout_layout_keyline = 6;
		public static final int CoordinatorLayout_keylines = 0;
		public static final int CoordinatorLayout_statusBarBackground = 1;
	}
}
