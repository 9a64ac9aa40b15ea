/*
 * Custom-drawn progress indicator with two styles picked by the progressStyle attribute: a ring
 * drawn as a base oval plus an arc, or a horizontal bar with rounded ends. onLayout sizes the ring
 * and places the start cap, setProgress stores progress and moves the end cap, and onDraw renders
 * from that state. getProgress converts progress into degrees or pixels and, in ring style with
 * showPercentAuto, also rewrites percentText, so the drawn text follows each call.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.VALREVIO.ChengHao.R;

public class ProgressView extends View {

    private Paint paint;
    /**
     * Ring bounds, inset by half the stroke so the stroke stays inside the view; set in onLayout.
     */
    private final RectF rectOval = new RectF();
    private final Rect rectText = new Rect();
    private int radius;
    /**
     * Centers of the round caps at the arc's start and end, placed on the stroke's midline.
     */
    private final PointF startCapCenter = new PointF();
    private final PointF endCapCenter = new PointF();

    // 进度样式
    private static final int STYLE_CIRCLE = 0; // 圆形进度值 style
    private static final int STYLE_LINE = 1; // 线性进度值 style
    private int style = STYLE_CIRCLE; // 圆形进度值模式
    private int startAngle = 270; // 开始弧度

    private int max = 100; // 最大进度值
    private float progress = 0; // 设置当前进度值

    private int baseColor = Color.GRAY; // 背景色
    private int progressColor = Color.BLUE; // progress 色 反面色
    private float strokeWidth = 40; // progress 背景厚度

    private String percentText = ""; // 当前进度值，要显示的文字
    private int percentTextColor = Color.BLACK; // 当前文字的颜色
    private float percentTextSize = 48; // 当前文字的大小
    private boolean showPercentAuto = true; // 自动显示当前progress 百分比


    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        // Only this constructor reads attributes; the one-argument constructor keeps the field
        // defaults.
        super(context, attrs, 0);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        baseColor = array.getColor(R.styleable.ProgressView_baseColor, baseColor);
        progressColor = array.getColor(R.styleable.ProgressView_progressColor, progressColor);
        max = array.getInteger(R.styleable.ProgressView_max, max);
        strokeWidth = array.getDimension(R.styleable.ProgressView_strokeWidth, strokeWidth);
        percentTextSize = array.getDimension(R.styleable.ProgressView_percentTextSize, percentTextSize);
        percentTextColor = array.getColor(R.styleable.ProgressView_percentTextColor, percentTextColor);
        startAngle = array.getInteger(R.styleable.ProgressView_startAngle, startAngle);
        showPercentAuto = array.getBoolean(R.styleable.ProgressView_showPercentAuto, showPercentAuto);
        style = array.getInteger(R.styleable.ProgressView_progressStyle, style);
        array.recycle();

        init();
    }

    private void init() {
        // 初始化绘制画笔
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // 去除锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Any style value other than 0 or 1 draws nothing.
        switch (style) {
            case STYLE_CIRCLE:
                drawCircle(canvas);
                break;

            case STYLE_LINE:
                drawLine(canvas);
                break;
        }
    }

    private void drawCircle(Canvas canvas) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth); // 设置progress厚度
        paint.setColor(baseColor); // 设置基色
        canvas.drawOval(rectOval.left, rectOval.top, rectOval.right, rectOval.bottom, paint);  // 先绘制圆


        paint.setColor(progressColor);
        // The sweep comes from getProgress, which also refreshes percentText before the text is
        // drawn below.
        canvas.drawArc(rectOval, startAngle, getProgress(), false, paint);  //根据进度画圆弧

        // Caps are skipped at zero and at full progress; the float progress is compared with int
        // max, so 100f equals max 100.
        if (0 != progress && max != progress){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(progressColor);
            canvas.drawCircle(endCapCenter.x, endCapCenter.y, strokeWidth / 2, paint); //结束端圆头
            canvas.drawCircle(startCapCenter.x,startCapCenter.y,strokeWidth/2,paint); //起始端圆头
        }

        if (!percentText.isEmpty()) {
            // 若有文字则显示中间当前进度值
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(percentTextColor);
            paint.setTextSize(percentTextSize);
            paint.getTextBounds(percentText, 0, percentText.length(), rectText);
            // Centers the measured text bounds: x subtracts half the width, and the baseline sits
            // half the text height below the view's middle.
            canvas.drawText(percentText, getWidth() / 2f - rectText.width() / 2f, getHeight() / 2f + rectText.height() / 2f, paint);
        }

    }

    /**
     * 绘制线性
     */
    private void drawLine(Canvas canvas) {

        paint.setColor(baseColor);
        paint.setStrokeWidth(strokeWidth);
        // The track spans from half a stroke in from each edge, and circles of radius
        // strokeWidth/2 round off both ends.
        canvas.drawLine(strokeWidth/2,getHeight()/2f,getWidth()-strokeWidth/2,getHeight()/2f,paint);
        canvas.drawCircle(strokeWidth/2,getHeight()/2f,strokeWidth/2,paint);
        canvas.drawCircle(getWidth()-strokeWidth/2,getHeight()/2f,strokeWidth/2,paint);

        if (progress != 0){
            paint.setColor(progressColor);
            // The filled part runs to the progress width less half a stroke: width 400, stroke 40,
            // progress 50 of 100 gives 200, so the line ends at 180 with a cap centred there.
            canvas.drawLine(strokeWidth/2,getHeight()/2f,getProgress()-strokeWidth/2,getHeight()/2f,paint);
            canvas.drawCircle(strokeWidth/2,getHeight()/2f,strokeWidth/2,paint);
            canvas.drawCircle(getProgress()-strokeWidth/2,getHeight()/2f,strokeWidth/2,paint);
        }
    }

    /**
     * 获取 progress 对应的值：圆形样式为角度（最大 360），线性样式为宽度。
     * 圆形样式下若开启自动显示，同时更新百分比文字。
     *
     * @return progress 转换后的角度或宽度
     */
    private int getProgress() {

        switch (style){
            case STYLE_CIRCLE:
                if (showPercentAuto) {
                    // 自动显示百分值
                    int percent = (int) (progress / max * 100);
                    if (percent > 100) {
                        percent = 100;
                    }
                    percentText =  percent == 0 ? "" : percent + "%";
                }
                // Progress 25 of max 100 gives 90 degrees; values above max give more than 360, as
                // only the percent is clamped.
                return (int) ((progress / max) * 360);
            case STYLE_LINE:
                return (int) ((progress / max) * getWidth());
            default:
                return 0;
        }
    }

    private void calculateEndCapCenter(){

        // Since -sin(a - 90) equals cos(a) and cos(a - 90) equals sin(a), this is the point at
        // angle a on a circle of radius minus half a stroke around the view centre, matching
        // drawArc's angle convention.
        endCapCenter.x = (float) (rectOval.left - strokeWidth / 2 + radius - Math.sin((((startAngle - 90) + getProgress()) * Math.PI) / 180) * (radius - strokeWidth / 2));
        endCapCenter.y = (float) (rectOval.bottom + strokeWidth / 2 - radius + Math.cos((((startAngle - 90) + getProgress()) * Math.PI) / 180) * (radius - strokeWidth / 2));
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {


            // For 200 by 300 px with stroke 40: radius 100, and rectOval runs from (20, 70) to
            // (180, 230), a 160 px circle whose stroke reaches x 0 and 200.
            radius =  Math.min((right - left),(bottom - top)) /  2;
            rectOval.left = (getWidth()  / 2f) - radius + (strokeWidth / 2);
            rectOval.top = (getHeight() / 2f) - radius + (strokeWidth / 2);
            rectOval.right = getWidth() - rectOval.left;
            rectOval.bottom = getHeight() - rectOval.top;

            // With startAngle 270, a - 90 is 180 degrees: x stays at the centre and y is the
            // centre minus radius plus half a stroke, the top of the ring.
            startCapCenter.x = (float) (rectOval.left - (strokeWidth / 2) + radius - Math.sin(((startAngle - 90)  * Math.PI) / 180) * (radius - (strokeWidth / 2)));
            startCapCenter.y = (float) (rectOval.bottom + (strokeWidth / 2) - radius + Math.cos(((startAngle - 90) * Math.PI) / 180) * (radius - (strokeWidth / 2)));

            calculateEndCapCenter();
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(float fraction){
        // fraction is a share of max: setProgress(0.25f) with max 100 stores 25. The end cap is
        // recomputed here because onLayout only reruns on size changes.
        this.progress = max * fraction;
        calculateEndCapCenter();
        invalidate();
    }

    public void setBaseColor(int color) {
        this.baseColor = color;
        invalidate();
    }
    public void setProgressColor(int color){
        this.progressColor = color;
        invalidate();
    }

    public void setPercentTextColor(int color){
        this.percentTextColor = color;
        invalidate();
    }

    public void setPercentText(String text){
        this.percentText = text;
        invalidate();
    }
    public void setPercentTextSize(float size){
        this.percentTextSize = size;
        invalidate();
    }

}
