/*
 * Paints a backdrop behind a title before the text is drawn. Each pass fills the top half of the
 * clip area in a dim colour, draws a 1 dp line through the vertical centre and centres a
 * background bitmap at its natural size. The superclass then draws the text on top. Paints, the
 * bitmap and the sizes are prepared once in init, which every constructor calls.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.Utils;

public class TextViewKickoffTitle extends FontTextView {

	private Paint topPaint;
	private Paint linePaint;
	private Bitmap titleBackground;
	
	private int padding;
	private int dividerHeight;
	private TextPaint textPaint = getPaint();
	
	Rect textBounds;
	Rect dimBounds;
	Rect lineBounds;

	public TextViewKickoffTitle(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextViewKickoffTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewKickoffTitle(Context context) {
		super(context);
		init();
	}
	
	public void init(){
		dividerHeight = Utils.convertDp2Pixels(getContext(), 1);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		topPaint.setColor(getResources().getColor(R.color.black_pearl_dim));
		titleBackground = BitmapFactory.decodeResource(getResources(), R.drawable.kick_off_title_container);
		linePaint.setColor(getResources().getColor(R.color.chambray));
		linePaint.setStyle(Paint.Style.FILL);
		padding = Utils.convertDp2Pixels(getContext(), 20);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		
		dimBounds = canvas.getClipBounds();
		// Halving bottom keeps the top half: a clip of 0 to 200 gives a rect from 0 to 100.
		dimBounds.bottom = dimBounds.bottom/2;
		canvas.drawRect(dimBounds, topPaint);
		
		lineBounds = new Rect();
		// Apply the Gravity.CENTER or any other gravity to the Rect we just created
		Gravity.apply(Gravity.CENTER, canvas.getWidth(), dividerHeight, canvas.getClipBounds(), lineBounds);
		canvas.drawRect(lineBounds, linePaint);
		
		textBounds = new Rect();
		// Apply the Gravity.CENTER or any other gravity to the Rect we just created
		Gravity.apply(Gravity.CENTER, titleBackground.getWidth(), titleBackground.getHeight(), canvas.getClipBounds(), textBounds);
		canvas.drawBitmap(titleBackground, null, textBounds, null);
        // Called last so the text lands above the backdrop.
        super.onDraw(canvas);
	}
}
