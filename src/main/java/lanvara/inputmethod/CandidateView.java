/*
 * Keeps a horizontally scrolling strip of candidate item views in step with one Keyboard.
 * setKeyboard removes the candidate listener from the previous keyboard and wraps each of the new
 * keyboard's candidates in a CandidateItem stored in a fixed pool. It then registers a
 * CandidateUpdater over that pool and asks the keyboard to notify. Items are built through the
 * ItemsView buildItems hook, laid out only once the view has a height, drawn when they meet the
 * scrolled viewport, and hit-tested against touches with the scroll offset added. A separate
 * PopupManager is styled from four preview attributes at construction.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.List;

/**
 * Candidate strip. Each item wraps a Candidate from the current Keyboard, and touches on an item
 * become press and release calls on that key.
 */
public
class CandidateView extends ItemsView
{
	/**
	 * The four preview values are read once in the constructor and passed to the PopupManager;
	 * when unset they default to opaque black text, 18 px size, 3 px padding and a null
	 * background.
	 */
	private int previewTextColor;
	private int previewTextSize;
	private int previewPadding;
	private Drawable previewBackground;

	PopupManager previews;
	/**
	 * Item under the last down event, or null if the down hit no item; resetSelection calls
	 * release(true) on it before items are rebuilt.
	 */
	private ItemViewBase pressedItem;
	/**
	 * Items in this set are drawn after all others in onDraw, whether or not they meet the visible
	 * area; resetSelection empties it.
	 */
	HashSet pinnedItems = new HashSet();
	private GestureDetector gestureDetector;
	Paint textPaint = new Paint();
	Paint dividerPaint = new Paint();

    /**
     * Filled from index 0 with one entry per candidate in setKeyboard, so a keyboard with more
     * than 255 candidates would throw ArrayIndexOutOfBoundsException.
     */
    private CandidateItem[] itemPool = new CandidateItem[255];

	private Keyboard keyboard = null;
		
	public
	    CandidateView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		//具体化配置
		TypedArray ta = context.obtainStyledAttributes(attributeSet, StyleableIds.viewAttrIds);
		this.previewBackground = ta.getDrawable(11);
		this.previewTextColor = ta.getColor(12, 0xff000000);
		this.previewTextSize = ta.getDimensionPixelSize(13, 18);
		this.previewPadding = ta.getDimensionPixelSize(14, 3);
		ta.recycle();

		//初始画笔
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		// getTextSize() here is the ItemsView size from index 4. previewTextSize from index 13 only
		// styles the popup.
		this.textPaint.setTextSize(getTextSize());
		this.dividerPaint.setColor(0xffcccccc);

		//建立弹出风格管理器
		this.previews = new PopupManager(context);

		//重置容器
		this.previews.resetWindowSize();
		this.previews.disableTouch();
		this.previews.clearWindowBackground();

		//设置大小
		this.previews.setMinWidth();
		this.previews.setMinHeight();

		//设置风格
		this.previews.setContentBackground(this.previewBackground);
		this.previews.setTextColor(this.previewTextColor);
		this.previews.setTextSize(this.previewTextSize);
		this.previews.setPadding(this.previewPadding);

		this.gestureDetector = new GestureDetector(context, new CandidateScrollListener(this));
		// With long press disabled, a held finger gives CandidateScrollListener no long-press
		// callback, so a held touch is handled only by the press and release logic in
		// onTouchEvent.
		this.gestureDetector.setIsLongpressEnabled(false);
	}

    //设置键盘
    public final void setKeyboard(Keyboard keyboard)
    {
        //如果键盘改变
        if(keyboard != this.keyboard)
        {
            //如果已经关联键盘
            if(this.keyboard != null)
            {
                //移除关联的候选更新器
                this.keyboard.setCandidateListener(null);
            }

            //如果新键盘不为空
            if(keyboard != null)
            {
                //指向物件池中条目
                CandidateItem[] itemPool = this.itemPool;

                //获取键盘中的候选列表
                List candidates = keyboard.getCandidates();

                //遍历候选文本列表
                for(int i = 0; i < candidates.size(); i += 1)
                {
                    //建立候选条目
                    itemPool[i] = new CandidateItem(this, (Candidate)candidates.get(i));
                }

                //设置候选更新器
                keyboard.setCandidateListener(new CandidateUpdater(this, itemPool));

                //激活候选
                keyboard.notifyCandidates();
            }
            else
            {
                //清空项目列表
                replaceItems(null);
            }

            //保存键盘
            this.keyboard = keyboard;                   
        }
    }

    //建立候选项目
	@Override
	protected final void buildItems(List candidates)
	{
		//获取项目列表
		List items = getItems();

		//重设选择状态
		resetSelection();

		//遍历项目列表
		for(Object object: candidates)
		{
			//增加候选条目
			items.add(new CandidateItem(this, (Candidate) object));
		}
	}

    //重设选择状态
	protected final void resetSelection()
	{
		// Uses the same release(true) call that onTouchEvent makes when the finger lifts off a
		// different item.
		if(this.pressedItem != null)
		{
			((Candidate)this.pressedItem.getItem()).release(true);
		}
		
		this.pinnedItems.clear();
	}

	/**
	 * Total scrollable content width in pixels; both scroll methods treat it as the right edge of
	 * the content, and computeHorizontalScrollRange reports it.
	 */
	int scrollRange;

    @Override
    protected final void layoutItems()
	{
        int candidateHeight = getHeight();
        // A height of zero means the view has not been sized yet, so layout is skipped here and
        // runs later when onSizeChanged calls refresh.
        if(candidateHeight == 0) { return; }

		List items = getItems();

        this.scrollRange = 0;

		for (Object object: items)
		{
            ItemViewBase item = (ItemViewBase)object;
            item.layout(0, candidateHeight);
		}
	}

	/**
	 * Scrolls back about one page and snaps to item edges, using a third of the width as the
	 * threshold. Example with width 300, gap 100, range 1200 and x 500: the item at 500 ends at
	 * 580, which is under 600, so x becomes 580. Target 280 lies in an item ending at 350, and 70
	 * is under 100, so the view scrolls to 350.
	 */
	public
	    final void scrollToPrevious()
	{
		if(getScrollX() > 0)
		{
			int range = this.scrollRange;
			int width = getWidth();
			int gap = width / 3;
			int x = getScrollX();
			int y = getScrollY();
			int target = 0;
			
			if(x < range)
			{
				// Requires an item under the left edge, because itemAt returns null over empty
				// space.
				Rect bounds = itemAt(x, y).bounds;
			
				if(bounds.right < x + gap)
				{
					x = bounds.right;
				}

				// If one page back would pass 0, target stays 0 and the strip returns to its
				// start.
				if(x - width > 0)
				{
					target = x - width;
									
					bounds = itemAt(target, y).bounds;
					
					if(bounds.right - target < gap)
					{
						target = bounds.right;
					}
				}
			}
			else
			{
				// Reached only when the scroll position is at or beyond scrollRange; moves to the
				// start of the last full page.
				target = range - width;
			}
			scrollTo(target, y);
		}
	}
	
	@Override
	protected
	    int computeHorizontalScrollRange()
	{
		//获取滚动范围
		return this.scrollRange;
	}
	
	/**
	 * Advances about one page. While at least two more widths remain, it scrolls to the left edge
	 * of the item under the right edge of the view, which brings that item fully into view.
	 * Example with width 300, range 1200 and x 0: the item at 300 starts at 260, so target is 260.
	 * Nearer the end it jumps straight to range minus width.
	 */
	public
	    final void scrollToNext()
	{
		if(getScrollX() + getWidth() < this.scrollRange)
		{
			int range = this.scrollRange;
			int width = getWidth();
			int x = getScrollX();
			int y = getScrollY();
			int target = 0;
			
			// A negative scroll position leaves target at 0.
			if(x >= 0)
			{
				Rect bounds = itemAt(x + width, y).bounds;
				
				if(x + 2 * width < range)
				{
					// A left edge at or before x means one item spans the whole viewport, and
					// snapping to it would not move forward, so the fallback advances one width
					// plus one pixel.
					if(bounds.left <= x)
					{
						target = x + 1 + width;
					}
					else
					{
						target = bounds.left;
					}
				}
				else
				{
					target = range - width;
				}
			}
			scrollTo(target, y);
		}
	}

	@Override
	protected
	    void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		List items = getItems();
		
		int x = getScrollX();

		// Viewport in content coordinates: the framework has already translated the canvas by the
		// scroll offset, so item bounds are tested against the range starting at getScrollX().
		Rect display = new Rect(x, 0, x + getWidth(), getHeight());
		
		for(Object object: items)
		{
			ItemViewBase item = (ItemViewBase)object;

			if(Rect.intersects(item.bounds, display))
			{
				item.draw(canvas);
			}
		}

        // Pinned items are painted last so they lie above the regular items, and they are drawn
        // even outside the viewport.
        for(Object object: this.pinnedItems)
        {
            ItemViewBase item = (ItemViewBase)object;
            item.draw(canvas);
        }
	}

	//测试大小
	@Override
	protected 
	    void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//获取宽度规格
		int width; {
			//获取宽度模式
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			
			//根据宽度模式
			switch(widthMode)
			{
				// Every known mode takes the spec size unchanged, so AT_MOST and UNSPECIFIED do
				// not shrink to content; an unrecognised mode gives width 0.
				case MeasureSpec.EXACTLY:
				{
					//获取宽度
					width = MeasureSpec.getSize(widthMeasureSpec);
					
					break;
				}
				case MeasureSpec.AT_MOST:
				{
					//获取宽度
					width = MeasureSpec.getSize(widthMeasureSpec);
				
					break;
				}
				case MeasureSpec.UNSPECIFIED:
				{
					//获取宽度
					width = MeasureSpec.getSize(widthMeasureSpec);

					break;
				}
                default:
                {
                    width = 0;

                    break;
                }
			}
		}
        // The final height comes from the formula below in every mode: twice the vertical padding
        // plus the paint text size. For example, 1 px padding and 18 px text give 20 px.
        int height; {
            //获取高度模式
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            //根据高度模式
            switch(heightMode)
            {
                case MeasureSpec.EXACTLY:
                {
                    //获取高度
                    height = MeasureSpec.getSize(heightMeasureSpec);

                    break;
                }
            }

            //重设为画笔高度
            height = (int)(getVerticalPadding() * 2 + this.textPaint.getTextSize());
        }

		setMeasuredDimension(width, height); //设置最终大小
	}

	//当尺寸改变时
	@Override
	protected
	    void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		//调用上级事件
		super.onSizeChanged(w, h, oldw, oldh);

        //重新布局
		refresh();
	}
	
	//滚动控制
	@Override
	public
	    boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees every event first, so CandidateScrollListener can act on drags while
		// the press and release logic below still runs for the same events.
		this.gestureDetector.onTouchEvent(event);
		
		int action = event.getAction();

		// Shifts the pointer index out of the raw action; for a plain ACTION_DOWN or ACTION_UP
		// this is 0, the first pointer.
		int actionIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		// Adds the scroll offset so the touch point uses the same content coordinates as item
		// bounds.
		int x = (int)event.getX(actionIndex) + getScrollX();
		int y = (int)event.getY(actionIndex);
		
        ItemViewBase item = itemAt(x, y);
		
		// The switch compares the unmasked action, so a pointer-down carrying a non-zero pointer
		// index matches no case; moves, cancels and pointer-ups are not handled here.
		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
			{
				if(item != null)
				{
					((Candidate)item.getItem()).press();
				}
				
				// Stored even when null, so an up after a miss releases nothing.
				this.pressedItem = item;
				
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if(this.pressedItem != null)
				{
					// Lifting over a different item or over empty space releases with true;
					// lifting over the pressed item releases with false.
					if(item != this.pressedItem)
					{
						((Candidate)this.pressedItem.getItem()).release(true);
					}
					else
					{
						((Candidate)this.pressedItem.getItem()).release(false);
					}
				}
				break;
			}
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture after the
		// down.
		return true;
	}
}
