/*
 * A ViewGroup that scales its first child to fit inside the padding, draws it clipped to rounded
 * corners, then paints a two-layer rounded outline and a close icon that overhangs the child's
 * top-right corner. onMeasure computes the child's size and the centring offsets, which onLayout,
 * dispatchDraw and the touch code all read through the getContent*, getIconOffset* and
 * getCloseCenter* helpers. This lets the same geometry drive layout, drawing and hit testing. Any
 * further children are stretched to the first child's width and aligned to its bottom edge. A
 * release within closeHitRadius of the icon centre is consumed, and it notifies the
 * OnCloseListener only while closing is enabled.
 */
package com.purplebrain.adbuddiz.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.purplebrain.adbuddiz.sdk.util.device.DisplayUtils;

public class CloseButtonFrame extends ViewGroup {
	
	private Drawable borderDrawable = null;
	private Drawable highlightDrawable = null;
	
	private int borderWidth;
	private int borderColor;
	private int highlightStrokeWidth;
	private int highlightColor;
	private int cornerRadius;
	/**
	 * Radius in pixels around the icon centre within which a released touch counts as a close tap;
	 * the debug marker also draws a circle of this radius.
	 */
	private int closeHitRadius;
	private int childCornerRadius;
	/**
	 * Shift of the icon centre from the child's top-right corner: -18dp puts it 18dp left of the
	 * right edge, and -2dp puts it 2dp above the top.
	 */
	private int closeIconOffsetX;
	private int closeIconOffsetY;
	
	private Drawable enabledCloseIcon = null;
	private Drawable disabledCloseIcon = null;

	private OnCloseListener listener = null;
	
	/**
	 * Extra space used to centre the child when a measure spec is EXACTLY; set in onMeasure and 0
	 * otherwise. getContentLeft reads contentOffsetX, which mirrors centerOffsetX.
	 */
	private int centerOffsetY;
	private int centerOffsetX;
	private int contentOffsetX;
	/**
	 * When true, the hit circle is drawn in translucent red; init sets it false.
	 */
	private boolean showCenterMarker;

	/**
	 * Selects which icon is drawn and whether a hit calls the listener; a hit is consumed either
	 * way.
	 */
	private boolean enabled;

	public CloseButtonFrame(Context context) {
		super(context);
		
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		// Lets drawing reach into the padding, where the icon and the outer stroke can sit.
		setClipToPadding(false);
		
		setDrawingCacheEnabled(true);
		setClickable(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Canvas.clipPath, used in dispatchDraw, is not supported on hardware-accelerated
			// canvases on older Android versions, so a software layer is forced; the guard skips
			// setLayerType where the API is absent.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		
		showCenterMarker = false;
		highlightStrokeWidth = DisplayUtils.dpToPx(getContext(), 2);
		highlightColor = 0xFFFFFFFF;
		borderWidth = DisplayUtils.dpToPx(getContext(), 2);
		borderColor = 0xFF000000;
		cornerRadius = DisplayUtils.dpToPx(getContext(), 15);
		childCornerRadius = DisplayUtils.dpToPx(getContext(), 12);
		
		// Must run after the radius, width and colour fields above are set, because the drawables
		// read them when built.
		createDrawables();
		
		closeHitRadius = DisplayUtils.dpToPx(getContext(), 45);
		
		closeIconOffsetX = DisplayUtils.dpToPx(getContext(), -18);
		closeIconOffsetY = DisplayUtils.dpToPx(getContext(), -2);
		
		enabled = true;
	}
	
	/**
	 * Transparent fill with the same corner radius on all corners (eight values, an x and a y
	 * radius for each of four corners); callers add a stroke, so only the outline shows.
	 */
	private GradientDrawable createBaseDrawable() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setColor(0x00000000);
		drawable.setCornerRadii(new float[] {
				cornerRadius, cornerRadius, 
				cornerRadius, cornerRadius, 
				cornerRadius, cornerRadius, 
				cornerRadius, cornerRadius });
		return drawable;
	}
	
	private void createBorder() {
		GradientDrawable baseDrawable = createBaseDrawable();
		baseDrawable.setStroke(borderWidth, borderColor);
		borderDrawable = baseDrawable;
	}
	
	private void createHighlight() {
		GradientDrawable baseDrawable = createBaseDrawable();
		baseDrawable.setStroke(highlightStrokeWidth, highlightColor);
		highlightDrawable = baseDrawable;
	}
	
	private void createDrawables() {
		createBorder();
		createHighlight();
	}
	
	/**
	 * Rounded rectangle over the child's bounds, using the same left and top as onLayout, with the
	 * smaller childCornerRadius so the child's corners are cut inside the outline.
	 */
	private Path createClipPath() {
		View contentView = getChildAt(0);
		float left = getContentLeft() + getHalfBorderHorizontal();
		float top = getContentTop() + getIconOffsetY();
		float width = contentView.getMeasuredWidth();
		float height = contentView.getMeasuredHeight();
		float right = left + width;
		float bottom = top + height;
		float[] radius = new float[] { childCornerRadius, childCornerRadius, childCornerRadius, childCornerRadius, childCornerRadius, childCornerRadius, childCornerRadius, childCornerRadius };
		
		Path p = new Path();
		RectF r = new RectF();
		r.left = left;
		r.top = top;
		r.right = right;
		r.bottom = bottom;
		p.addRoundRect(r, radius, Path.Direction.CW);
		
		return p;
	}
	
	private void drawCloseIcon(Canvas canvas) {
		canvas.save();
		// The icon is centred on the close point using enabledCloseIcon's bounds for both states,
		// so enabledCloseIcon must be set, and the disabled icon is placed as if it had the same
		// size.
		canvas.translate(getCloseCenterX() - enabledCloseIcon.getBounds().width() / 2, getCloseCenterY() - enabledCloseIcon.getBounds().height() / 2);
		if(enabled && enabledCloseIcon != null)
			enabledCloseIcon.draw(canvas);
		if (!enabled && disabledCloseIcon != null) {
			disabledCloseIcon.draw(canvas);
		}
		canvas.restore();
	}
	
	private void drawBorders(Canvas canvas) {
		View contentView = getChildAt(0);
		float left = getContentLeft() + getHalfBorderHorizontal();
		float top = getContentTop() + getIconOffsetY();
		float width = contentView.getMeasuredWidth();
		float height = contentView.getMeasuredHeight();
		
		canvas.save();
		canvas.translate(left - getStrokeInset(), 
				top - getStrokeInset());
		// Example at density 1 with both strokes 2px: the canvas is shifted to left-4, and the
		// highlight spans w+8, covering left-4 to left+w+4.
		highlightDrawable.setBounds(0, 0, (int) width + getBorderInset(), (int) height + getBorderInset());
		highlightDrawable.draw(canvas);
		
		// The shift by one highlight width places the black border inside the white highlight:
		// left-2 to left+w+2 in the example above.
		canvas.translate(highlightStrokeWidth, highlightStrokeWidth);
		borderDrawable.setBounds(0, 0, (int) width + getBorderInset() - getStrokeInset(), (int) height + getBorderInset() - getStrokeInset());
		borderDrawable.draw(canvas);
		canvas.restore();	
	}
	
	private void drawCenterMarker(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(0xFFFF0000);
		p.setAlpha(127);
		// The Paint is created on each draw; an alpha of 127 makes the circle about half
		// transparent.
		canvas.drawCircle(getCloseCenterX(), getCloseCenterY(), closeHitRadius, p);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the touch is not a close hit, default handling runs; because the view is clickable,
		// it still consumes the touch.
		return interceptOrHandleTouch(ev) || super.onTouchEvent(ev);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
    {
		// Runs the same check as onTouchEvent, so a release on the icon is caught even when the
		// child is handling the gesture.
		return interceptOrHandleTouch(ev);
    }
	
	// Consumes a touch released within the hit radius around the close icon.
	private boolean interceptOrHandleTouch(MotionEvent ev)
    {
		final int action = ev.getAction();
        // Masking strips the pointer index bits. Only the final ACTION_UP is tested, and every
        // other action returns false.
        switch (action & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_UP:
		    	// Euclidean distance to the icon centre. For example, a release 30px right and
		    	// 40px below the centre is 50px away, which misses a 45px radius.
		    	double distance = Math.sqrt(Math.pow(ev.getX() - getCloseCenterX() , 2) + 
		    			Math.pow(ev.getY() - getCloseCenterY(), 2));
		    	if (distance < closeHitRadius) {
		    		if (listener != null && enabled)
		    			listener.onClose();
		    		// Returns true even when disabled or without a listener, so a tap on the icon
		    		// is still consumed.
		    		return true;
		    	}
        }
        return false;
    }

	@Override protected void dispatchDraw(Canvas canvas) {
		// The helpers below read getChildAt(0), so nothing is drawn without a child.
		if (getChildCount() > 0) {
		
			canvas.save();
			// Only the children are clipped; the outline and icon are drawn after restore, so they
			// can extend beyond the clip.
			canvas.clipPath(createClipPath());
			super.dispatchDraw(canvas);
			canvas.restore();
	
			drawBorders(canvas);
			drawCloseIcon(canvas);
			
			if (showCenterMarker) {
				drawCenterMarker(canvas);
			}
			
		}
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Reserves half the outline on the left, plus the icon offset on the right, which itself
		// includes the other half. At density 1 the outline inset is (2+2)*2=8, so each half is 4.
		int totalPaddingH = getPaddingLeft() + getPaddingRight() 
				+ getHalfBorderHorizontal() + getIconOffsetX();
		int totalPaddingV = getPaddingTop() + getPaddingBottom() 
				+ getHalfBorderVertical() + getIconOffsetY();
		double availableWidth = width - totalPaddingH;
		double availableHeight = height - totalPaddingV;
		
		if (getChildCount() != 0) {
			View contentView = getChildAt(0);
			// The first pass lets the child choose its own size within the space left.
			contentView.measure(	MeasureSpec.makeMeasureSpec((int) availableWidth, MeasureSpec.AT_MOST), 
									MeasureSpec.makeMeasureSpec((int) availableHeight, MeasureSpec.AT_MOST));
			
			// Scales uniformly to fit. For example, 300x500 available and a child measuring
			// 200x100 give scale min(1.5, 5) = 1.5, which remeasures it at exactly 300x150.
			double scale = Math.min(availableWidth / contentView.getMeasuredWidth(), availableHeight / contentView.getMeasuredHeight());
			int contentWidthAtScale = (int) Math.floor(( contentView.getMeasuredWidth() * scale));
			int contentHeightAtScale = (int) Math.floor(( contentView.getMeasuredHeight() * scale));
			contentView.measure(	
							MeasureSpec.makeMeasureSpec(contentWidthAtScale, MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec(contentHeightAtScale, MeasureSpec.EXACTLY));
			
			for(int i = 1; i < getChildCount(); i++) {
				getChildAt(i).measure(
						MeasureSpec.makeMeasureSpec(
								MeasureSpec.getSize(contentWidthAtScale), MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(
								MeasureSpec.getSize(contentHeightAtScale), MeasureSpec.AT_MOST));
			}
			
			int view_width;
			int view_height;
			
			if (heightMode == MeasureSpec.EXACTLY) {
				view_height = height;
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(view_height, MeasureSpec.EXACTLY);
				// Centres vertically. For example, height 800, child 150 and totalPaddingV 20 give
				// an offset of (800-150-20)/2 = 315.
				centerOffsetY = (height - contentView.getMeasuredHeight() - totalPaddingV) / 2;
			} else {
				// When the spec is not EXACTLY, the view wraps the scaled child plus the reserved
				// space, with no centring.
				view_height = MeasureSpec.getSize(contentHeightAtScale) + totalPaddingV;
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(view_height, MeasureSpec.EXACTLY);
				centerOffsetY = 0;
			}
			
			if (widthMode == MeasureSpec.EXACTLY) {
				view_width = width;
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(view_width, MeasureSpec.EXACTLY);
				centerOffsetX = (width - contentView.getMeasuredWidth() - totalPaddingH) / 2;
				contentOffsetX = centerOffsetX;
			} else {
				view_width = MeasureSpec.getSize(contentWidthAtScale) + totalPaddingH;
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(view_width, MeasureSpec.EXACTLY);
				centerOffsetX = 0;
				contentOffsetX = 0;
			}
		}
		
		// With a child, both specs are rewritten as EXACTLY, so the measured size equals the
		// computed view size; with no child, the incoming specs pass through.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() != 0) {
			// Uses the same left and top formulas as createClipPath and drawBorders, so the clip
			// and outline line up with the child.
			int left = getContentLeft() + getHalfBorderHorizontal();
			int top = getContentTop() + getIconOffsetY();
			View contentView = getChildAt(0);
			contentView.layout(left, 
					top, 
					left + contentView.getMeasuredWidth(),
					top + contentView.getMeasuredHeight());
			
			for(int i = 1; i < getChildCount(); i++) {
				// Extra children share the child's left and right edges and are bottom-aligned
				// within its height.
				getChildAt(i).layout(left, 
						top + contentView.getMeasuredHeight() - getChildAt(i).getMeasuredHeight(), 
						left + contentView.getMeasuredWidth(),
						top + contentView.getMeasuredHeight());
			}
		}
	}

	private int getStrokeInset() {
		return highlightStrokeWidth * 2;
	}
	private int getBorderInset() {
		// Total size the two strokes add to each dimension, counted on both sides: (2+2)*2 = 8 at
		// density 1.
		return (borderWidth + highlightStrokeWidth) * 2;
	}
	private int getContentTop() {
		return getPaddingTop() + centerOffsetY;
	}
	private int getContentLeft() {
		return getPaddingLeft() + contentOffsetX;
	}
	private int getIconOffsetY() {
		// The top reservation is half the outline, plus the part of the icon above the child's
		// top, clamped at 0. For example, a 40px icon gives 20-2 = 18, for a total of 22.
		int offset = getBorderInset() / 2;
		if (enabledCloseIcon != null) {
			int iconOffset = enabledCloseIcon.getBounds().height() / 2 + closeIconOffsetY;
			if (iconOffset < 0) {
				iconOffset = 0;
			}
			offset += iconOffset;
		}
		return offset;
	}
	private int getIconOffsetX() {
		// Same rule on the right side: with an offset of -18dp, an icon up to 36dp wide needs no
		// extra room.
		int offset = getBorderInset() / 2;
		if (enabledCloseIcon != null) {
			int iconOffset = enabledCloseIcon.getBounds().width() / 2 + closeIconOffsetX;
			
			if (iconOffset < 0) {
				iconOffset = 0;
			}
			offset += iconOffset;
		}
		return offset;
	}
	private int getHalfBorderHorizontal() {
		return getBorderInset() / 2;
	}
	private int getHalfBorderVertical() {
		return getBorderInset() / 2;
	}
	/**
	 * Reads offsets and the child size from the last measure, so drawing and hit testing follow
	 * the current layout.
	 */
	private int getCloseCenterX() {
		int offset = getContentLeft() + getHalfBorderHorizontal();
		offset += getChildAt(0).getMeasuredWidth();
		offset += closeIconOffsetX;
		return offset;
	}
	private int getCloseCenterY() {
		return getContentTop() + getIconOffsetY() + closeIconOffsetY ;
	}
	
	public void setEnabledCloseIcon(Drawable drawable) {
		// Its bounds feed onMeasure, but no layout or redraw is requested here, so bounds should
		// be set before the frame is measured.
		enabledCloseIcon = drawable;
	}
	
	public void setDisabledCloseIcon(Drawable disabledDrawable) {
		this.disabledCloseIcon = disabledDrawable;
	}
	
	public void setCloseEnabled(boolean enabled) {
		// Redraws only on an actual change.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			invalidate();
		}
	}
	
	public void setOnCloseListener(OnCloseListener listener) {
		// May be null; taps on the icon are then still consumed.
		this.listener = listener;
	}
}
