package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * Background color for CardView.
     * @attr name androidx.cardview:cardBackgroundColor
     */
    public static final int cardBackgroundColor = 0x7f0400a4;

    /**
     * Corner radius for CardView.
     * @attr name androidx.cardview:cardCornerRadius
     */
    public static final int cardCornerRadius = 0x7f0400a5;
    /**
     * 要使用的基本阴影高度。
     * @attr name androidx.cardview:cardElevation
     */
    public static final int cardElevation = 0x7f0400a6;
    /**
     * 卡片的最大阴影高度。
     * @attr name androidx.cardview:cardMaxElevation
     */
    public static final int cardMaxElevation = 0x7f0400a8;
    /**
     * 设置为 true 时,避免卡片内容与圆角重叠。
     * @attr name androidx.cardview:cardPreventCornerOverlap
     */
    public static final int cardPreventCornerOverlap = 0x7f0400a9;
    /**
     * 设置为 true 时,CardView 将添加额外的填充。
     * @attr name androidx.cardview:cardUseCompatPadding
     */
    public static final int cardUseCompatPadding = 0x7f0400aa;
    /**
     * Default CardView API style
     * @attr name androidx.cardview:cardViewStyle
     */
    public static final int cardViewStyle = 0x7f0400ab;
    /**
     * CardView 内容的填充。
     * @attr name androidx.cardview:contentPadding
     */
    public static final int contentPadding = 0x7f040107;
    /**
     * CardView 内容的底部填充。
     * @attr name androidx.cardview:contentPaddingBottom
     */
    public static final int contentPaddingBottom = 0x7f040108;
    /**
     * CardView 内容的左侧填充。
     * @attr name androidx.cardview:contentPaddingLeft
     */
    public static final int contentPaddingLeft = 0x7f04010a;
    /**
     * CardView 内容的右侧填充。
     * @attr name androidx.cardview:contentPaddingRight
     */
    public static final int contentPaddingRight = 0x7f04010b;
    /**
     * CardView 内容的顶部填充。
     * @attr name androidx.cardview:contentPaddingTop
     */
    public static final int contentPaddingTop = 0x7f04010d;

    private attr() {}
  }
  public static final class color {
    /**
     * cardview 库的默认暗背景颜色。
     */
    public static final int cardview_dark_background = 0x7f06004c;
    /**
     * 用于 cardview 库的默认浅背景颜色。
     */
    public static final int cardview_light_background = 0x7f06004d;
    /**
     * cardview 库的默认阴影端颜色。
     */
    public static final int cardview_shadow_end_color = 0x7f06004e;
    /**
     * cardview 库的默认阴影开始颜色。
     */
    public static final int cardview_shadow_start_color = 0x7f06004f;

    private color() {}
  }
  public static final class dimen {
    /**
     * CardView 兼容模式下的阴影内嵌尺寸。
     */
    public static final int cardview_compat_inset_shadow = 0x7f070053;
    /**
     * cardview 库的默认阴影高度。
     */
    public static final int cardview_default_elevation = 0x7f070054;
    /**
     * cardview 库的默认转角半径。
     */
    public static final int cardview_default_radius = 0x7f070055;

    private dimen() {}
  }
  public static final class style {
    public static final int Base_CardView = 0x7f120011;
    /**
     * Default CardView style.
     */
    public static final int CardView = 0x7f1200e6;
    /**
     * Dark CardView style.
     */
    public static final int CardView_Dark = 0x7f1200e7;
    /**
     * Light CardView style.
     */
    public static final int CardView_Light = 0x7f1200e8;

    private style() {}
  }
  public static final class styleable {
    public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f0400a4, 0x7f0400a5, 0x7f0400a6, 0x7f0400a8, 0x7f0400a9, 0x7f0400aa, 0x7f040107, 0x7f040108, 0x7f04010a, 0x7f04010b, 0x7f04010d };
    public static final int CardView_android_minHeight = 1;
    public static final int CardView_android_minWidth = 0;
    public static final int CardView_cardBackgroundColor = 2;
    public static final int CardView_cardCornerRadius = 3;
    public static final int CardView_cardElevation = 4;
    public static final int CardView_cardMaxElevation = 5;
    public static final int CardView_cardPreventCornerOverlap = 6;
    public static final int CardView_cardUseCompatPadding = 7;
    public static final int CardView_contentPadding = 8;
    public static final int CardView_contentPaddingBottom = 9;
    public static final int CardView_contentPaddingLeft = 10;
    public static final int CardView_contentPaddingRight = 11;
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
