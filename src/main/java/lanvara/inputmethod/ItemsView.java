/*
 * Base view that turns a source list into item views through the subclass's buildItems, hit-tests
 * them in list order and repaints through the subclass's layoutItems. Repainting is gated by
 * readiness flags. The two-argument constructor registers flags 0 to 9 and marks 1 to 9 ready, so
 * the first refresh happens when replaceItems or updateItems marks flag 0. Item style values come
 * from shared attribute indices 2 to 10 and are exposed through getters.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//项目视图基类
public
    abstract class ItemsView extends View
{
    /**
     * Maps flag number to readiness. refresh runs only when every registered value is true, and no
     * code here sets a flag back to false.
     */
    private HashMap readyFlags = new HashMap(); //就绪标记

	/**
	 * Last source list passed in, compared by identity to skip repeat calls; the built views live
	 * in visibleItems.
	 */
	private List items; //候选项目

    //列表项目
    private ArrayList visibleItems = new ArrayList();

    private Drawable itemDrawable; //项目图像

    private ColorStateList textColorStates; //文本颜色

    private int textSize; //文本大小

	private int horizontalPadding; //水平边距
	private int verticalPadding; //垂直边距

    private int itemWidth; //项目宽度
    private int itemHeight; //项目高度

	private int maxWidth; //最大宽度
	private int maxHeight;     //最大高度

	/**
	 * This constructor registers no readiness flags, so the first markReady finds none false and
	 * refreshes at once; the style fields keep zero or null values.
	 */
	public
        ItemsView(Context context)
	{
		super(context);
		textColorStates = ColorStateList.valueOf(0xff000000);
	}

	public
        ItemsView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		//具体化配置
		TypedArray ta = context.obtainStyledAttributes(attributeSet, StyleableIds.viewAttrIds);
        this.itemDrawable = ta.getDrawable(2); //获取按键图像
        this.textColorStates = ta.getColorStateList(3); //获取按键文本颜色
        this.textSize = ta.getDimensionPixelSize(4, 18); //获取按键文本大小

		//获取按键边际（内边距）
		this.horizontalPadding = ta.getDimensionPixelSize(5, 1);
        this.verticalPadding = ta.getDimensionPixelSize(6, 1);

        //获取项目尺寸
        this.itemWidth = ta.getDimensionPixelSize(7, 30);
        this.itemHeight = ta.getDimensionPixelSize(8, 30);

		//设置最大尺寸
        this.maxWidth = ta.getDimensionPixelSize(9, -1);
        this.maxHeight = ta.getDimensionPixelSize(10, -1);

		//如果文本颜色无效
		if (textColorStates == null)
		{
			//设置为全黑
			textColorStates = ColorStateList.valueOf(0xff000000);
		}
		ta.recycle();

		//注册就绪标记 0 - 9
        registerFlag(0);
        registerFlag(1);
        registerFlag(2);
        registerFlag(3);
        registerFlag(4);
        registerFlag(5);
        registerFlag(6);
        registerFlag(7);
        registerFlag(8);
        registerFlag(9);

        //标记 1 - 9 就绪（标记 0 在项目更新时设置）
        markReady(1);
        // Marking flags 1 to 9 here cannot trigger refresh, because flag 0 is still false.
        markReady(2);
        markReady(3);
        markReady(4);
        markReady(5);
        markReady(6);
        markReady(7);
        markReady(8);
        markReady(9);
	}

    //注册标记
    private void registerFlag(int type)
    {
        this.readyFlags.put(type, false);
    }

	//批量定位项目
	protected abstract void layoutItems();

    //建立项目
	protected abstract void buildItems(List items);

	//命中测试（返回指定坐标之上的第一个候选条目）
	protected final ItemViewBase itemAt(int x, int y)
	{
		//遍历项目列表
		for(Object object: this.visibleItems)
		{
			//转换为项目对象
            ItemViewBase item = (ItemViewBase)object;

			//如果项目包含坐标
			if(item.contains(x, y))
			{
				// Returns the first match in list order, so where bounds overlap the earlier item
				// wins.
				return item;
			}
		}
		//未命中则返回空（例如空白区域）
		return null;
	}

    //更新项目
    public final void replaceItems(List items)
    {
        // The same list reference returns without rebuilding, so new contents must arrive in a
        // different list object to be rebuilt.
        if(this.items != items)
        {
            //保存新项目列表
            this.items = items;

            //释放原渲染列表
            for(Object object : this.visibleItems)
            {
                ((ItemViewBase)object).release();
            }

            this.visibleItems.clear(); //清空列表

            //重新建立项目列表
            buildItems(items);

            //标记项目已更新
            markReady(0);
        }
    }

    protected final void markReady(int type)
    {
        // An unregistered flag number changes nothing but still runs the readiness check, so it
        // can trigger a refresh once all flags are set.
        if(readyFlags.containsKey(type))
        {
            readyFlags.put(type, true);
        }
        boolean ready = true;
        for(Object object : readyFlags.values())
        {
            if(!(boolean)object) { ready = false; }
        }
        if(ready) { refresh(); }
    }

    /**
     * Differs from replaceItems only in clearing the old item views without calling release() on
     * them.
     */
    public final void updateItems(List items)
    {
        if(this.items != items)
        {
            this.items = items;

            this.visibleItems.clear(); //清空列表

            buildItems(items); //重建项目列表

            //标记项目已更新
            markReady(0);
        }
    }

    //更新视图
    protected final void refresh()
	{
        //定位条目
		layoutItems();

        //呼叫重新绘制
		invalidate();
	}
	
	protected final List getItems()
	{
		// Returns the built item views, not the source list saved by replaceItems; subclasses add
		// to this list in buildItems.
		return this.visibleItems;
	}
	
	public final Drawable getItemDrawable()
	{
		return this.itemDrawable;
	}
	
	public final int getTextColor()
	{
		// Only the state list's default colour is exposed, so state-specific colours are not
		// available through this getter.
		return this.textColorStates.getDefaultColor();
	}
	
	public final int getTextSize()
	{
		return this.textSize;
	}

	public final int getHorizontalPadding()
	{
		return this.horizontalPadding;
	}
	
	public final int getVerticalPadding()
	{
		return this.verticalPadding;
	}
	
	public final int getItemWidth()
	{
		return this.itemWidth;
	}
	
	public final int getItemHeight()
	{
		return this.itemHeight;
	}
}
