package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static final int coordinatorLayoutStyle = 2130968959;

    public static final int keylines = 2130969315;

    public static final int layout_anchor = 2130969326;

    public static final int layout_anchorGravity = 2130969327;

    public static final int layout_behavior = 2130969328;

    public static final int layout_dodgeInsetEdges = 2130969377;

    public static final int layout_insetEdge = 2130969387;

    public static final int layout_keyline = 2130969389;

    public static final int statusBarBackground = 2130969817;

    private attr() {}
  }

  public static final class id {
    public static final int bottom = 2131362068;

    public static final int end = 2131362485;

    public static final int left = 2131362792;

    public static final int none = 2131363098;

    public static final int right = 2131363561;

    public static final int start = 2131363774;

    public static final int top = 2131363890;

    private id() {}
  }

  public static final class style {
    public static final int Widget_Support_CoordinatorLayout = 2132018396;

    private style() {}
  }

  public static final class styleable {
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static final int CoordinatorLayout_Layout_layout_anchor = 1;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static final int CoordinatorLayout_Layout_layout_behavior = 3;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static final int CoordinatorLayout_Layout_layout_keyline = 6;

    public static final int CoordinatorLayout_keylines = 0;

    public static final int CoordinatorLayout_statusBarBackground = 1;

    public static final int[] CoordinatorLayout = new int[] {
      2130969315, 2130969817
    };

    public static final int[] CoordinatorLayout_Layout = new int[] {
      16842931, 2130969326, 2130969327, 2130969328, 2130969377, 2130969387,
          2130969389
    };

    private styleable() {}
  }
}
