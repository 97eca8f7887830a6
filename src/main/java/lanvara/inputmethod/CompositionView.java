/*
 * Draws the current composition's text on one line, recolouring and mapping certain letters before
 * drawing, and reports composition changes to a PopupListener. setComposition swaps in a
 * TextComposer whose listener becomes a CompositionUpdater bound to this view. It then copies the
 * composer's text, remeasures, redraws and notifies the listener. onMeasure sizes the view to the
 * full text width plus padding, while onDraw shows only the tail of the text that fits the content
 * width.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public
    class CompositionView extends View
{
    private int textColor;
    private int textSize;

    private Paint paint;

    private PopupListener listener; //表达式变更监听器

    private TextComposer composition; //当前表达式
    /**
     * Read by both onMeasure and onDraw; setComposition leaves it unchanged when it receives null.
     */
    CharSequence text; //当前文本

    /**
     * Keys are the first character of each pair and values the second. With "Bb", a typed 'B' is
     * drawn as 'b' in the consonant colour, while a typed 'b' matches neither map and is drawn
     * black.
     */
    private HashMap consonants = new HashMap(); //字母颜色映射表
    private HashMap vowels = new HashMap(); //字母颜色映射表

	//构造表达式视图
	public
        CompositionView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		// Indices 1 and 0 of the shared attribute set give the text colour, default opaque black,
		// and the text size, default 18 px.
		TypedArray ta = context.obtainStyledAttributes(attributeSet, StyleableIds.viewAttrIds);
		this.textColor = ta.getColor(1, 0xff000000);
        this.textSize = ta.getDimensionPixelSize(0, 18);
        ta.recycle();

        String[] list = { "Bb", "Cc", "Dd", "Gg", "Hh", "Jj", "Ll", "Mm", "Nn", "Vv", "Ww", "Xx", "Yy", "Zz", "Aa", "Ee", "Ii", "Oo", "Uu", };

        // The first 14 list entries go to consonants and the rest to vowels, so this bound must
        // move if the list order changes.
        for (int i = 0; i < 14; i++)
        {
            consonants.put(list[i].charAt(0), list[i].charAt(1));
        }
        for (int i = 14; i < list.length; i++)
        {
            vowels.put(list[i].charAt(0), list[i].charAt(1));
        }

        this.paint = new Paint();
        this.composition = null;

        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setColor(this.textColor);
        this.paint.setTextSize(this.textSize);
	}

    public final int getTextSize()
    {
        return this.textSize;
    }

    //设置监听器
    public final void setListener(PopupListener listener)
    {
        //注册监听器
        this.listener = listener;
    }

    //通知监听器
    protected final void notifyListener(TextComposer composition)
    {
        //获取监听器
        PopupListener listener = this.listener;

        // With no listener registered, the change is dropped without any effect.
        if(listener != null)
        {
            //调用监听器
            listener.onCompositionChanged(composition);
        }
    }

    //设置表达式
    public final void setComposition(TextComposer composition)
    {
        // Passing the current composition again does nothing; a different one first detaches this
        // view's updater from the old composition.
        if(composition != this.composition)
        {
            if(this.composition != null)
            {
                this.composition.setListener(null);
            }

            // A null composition only detaches the old one: text keeps its previous value and
            // nothing is remeasured or redrawn.
            if(composition != null)
            {
                //注册更新器
                composition.setListener(new CompositionUpdater(this, composition));

                //关联表达式
                this.text = composition.getText();

                //测量控件
                measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                //更新布局
                requestLayout();

                //呼叫重新绘制
                invalidate();

                //发布变更监听事件
                notifyListener(composition);
            }

            //将其设置为当前表达式
            this.composition = composition;
        }
    }

    //绘制图像
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        CharSequence text = this.text;
        if (text != null)
        {
            final HashMap consonants = this.consonants;
            final HashMap vowels = this.vowels;
            final Paint paint = this.paint;

            // The paint is reset on every draw because the loop below changes its colour per
            // character; without this, the first character would start in the colour left by the
            // last one.
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(this.textColor);
            paint.setTextSize(this.textSize);

            //居中绘制
            float paddingLeft = getPaddingLeft();
            // Centres the baseline vertically: with a height of 40, text size 18 and descent 4, it
            // sits at (40 + 18 - 4) / 2 = 27.
            float y = (getHeight() + paint.getTextSize()
                    - paint.descent()) / 2f;

            // 计算出可以绘制的宽度
            int extraWidth = getWidth() - (getPaddingLeft() + getPaddingRight());

            // Measuring backwards counts how many trailing characters fit in the content width, so
            // a long composition shows its end. If 6 of 10 characters fit, drawing starts at index
            // 4.
            int breakIndex = paint.breakText(text, 0, text.length(), false,
                    extraWidth, null);

            int i = text.length() - breakIndex;

            for (; i < text.length(); i += 1)
            {
                char c = text.charAt(i);

                if (consonants.containsKey(c))
                {
                    c = (char) consonants.get(c);
                    paint.setColor(0xffd65902);
                }
                else if (vowels.containsKey(c))
                {
                    c = (char) vowels.get(c);
                    paint.setColor(0xff425a9a);
                }
                else
                {
                    paint.setColor(0xff000000);
                }

                String str = String.valueOf(c);
                canvas.drawText(str, 0, 1, paddingLeft, y, paint);
                // Each character is drawn on its own and x advances by its measured width, since
                // neighbouring characters can differ in colour.
                paddingLeft += paint.measureText(str);
            }
        }
    }

    //测量大小
    @Override
    protected
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //固有内容 + 计算
        float textWidth = this.text != null ? this.paint.measureText(this.text, 0, this.text.length()) : 0;
        float textHeight = this.paint.getTextSize();

        // 宽度规则
        float width, height;

        // Content width covers the whole text, not only the drawn tail, plus horizontal padding; a
        // text 50.7 px wide with 4 px each side gives 50 + 8 = 58.
        width = (int)textWidth + getPaddingLeft() + getPaddingRight();

        // 按规格调整宽度，结果为 0 时使用计算宽度
        int resolvedWidth = View.resolveSize((int)width, widthMeasureSpec);
        // resolveSize caps the width under an AT_MOST spec or replaces it under an EXACTLY spec; a
        // result of 0 keeps the computed width.
        if (resolvedWidth != 0)
        {
            width = resolvedWidth;
        }

        // 高度规则
        height = textHeight;

        // Height is the text size plus vertical padding, whatever the height spec says.
        setMeasuredDimension((int) width, (int) (height) + getPaddingTop() + getPaddingBottom());
    }

    //当尺寸改变时
    @Override
    protected
    void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        //调用上级事件
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
