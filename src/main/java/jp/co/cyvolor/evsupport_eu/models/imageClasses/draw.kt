/*
 * Builds marker bitmaps: diagonally stacked image groups, red round badges carrying a count or
 * name, shadows, scaling, fading and loading from resource ids. The helpers chain together.
 * createClusterIcon draws through drawCircle and then pads the result with addShadow, and
 * addDiscovery loads a resource through idToBitmap, adds a badge with drawCircle and drawText,
 * then scales it with scaleImage. The only shared value is the maxCircleSize constant.
 */
package jp.co.cyvolor.evsupport_eu.models.imageClasses

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build

import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.mapPointClass

import kotlin.math.exp
import kotlin.math.pow

object draw {
    /**
     * Logistic curve 1/(1+e^(-3w)): weight 0 gives 0.5, weight 1 gives about 0.953, large weights
     * approach 1 and negative ones approach 0.
     */
    fun sizingFactor(weight: Double): Double {
        return  1.0 / (1.0 + exp(weight.pow(1.0) * -3.0))
    }

    /**
     * Stacks the images along a diagonal, each shifted right and down from the previous one, with
     * sizes taken from the first image; the list must not be empty.
     */
    fun combinedImage(images: List<Bitmap>): Bitmap {
        val count = images.count()

        val imageWidth = images[0].width
        val imageHeight = images[0].height

        // The width is capped at 1.7 image widths.
        var combinedImageWidth = 1.7f * imageWidth
        val combinedImageHeight: Double

        val expansionRatio = 0.39999998f
        val originalRatio = 1f
        val remainingCount = count - 1

        var overlapRatio: Float

        // Each extra image would add 0.4 widths. With 2 images this gives 1.4w, under the cap, so
        // the overlap is 0.6 and each step is 0.4. With 3 images it gives 1.8w, over the cap, so
        // the spare 0.7 is split into 0.35 per step and the height is 1.7h. A single image gives
        // w, which keeps the division below from running with zero.
        val calculatedCombinedImageWidth = imageWidth.toFloat() * (originalRatio + expansionRatio * remainingCount)
        if (calculatedCombinedImageWidth > combinedImageWidth) {
            var overlappingRatioCount = ((combinedImageWidth / imageWidth) - 1)
            overlappingRatioCount /= remainingCount.toFloat()
            overlapRatio = 1f - overlappingRatioCount
            combinedImageHeight = (1.0 + remainingCount * (1.0 - overlapRatio)) * imageHeight
        } else {
            combinedImageWidth = calculatedCombinedImageWidth
            overlapRatio = 0.6f
            combinedImageHeight = (1.0 + remainingCount * (1.0 - overlapRatio)) * imageHeight
        }

        val result = Bitmap.createBitmap(combinedImageWidth.toInt(), combinedImageHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val offsetMultiplier = 1.0 - overlapRatio
        for ((index, b) in images.withIndex()) {
            // The same step fraction applies to both axes, and later images are drawn over earlier
            // ones.
            canvas.drawBitmap(b, (index * imageWidth * offsetMultiplier).toFloat(), (index * imageHeight * offsetMultiplier).toFloat(), null)
        }

        return result
    }

    /**
     * Side in pixels of the square canvas that cluster icons are drawn on.
     */
    val maxCircleSize = 256

    /**
     * Draws a red disc with the name centred in white on a 256 px square, then pads it to 384 px
     * with a shadow.
     */
    fun createClusterIcon(context: Context, name: String): Bitmap? {

        val totalSize = maxCircleSize
        val center = (totalSize / 20)
        val postScaleSize = (1.5f * totalSize).toInt()

        val preScale = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(preScale)

        drawCircle(context, canvas, totalSize, Color.rgb(0xff, 0, 0))

        // The text shrinks as the name grows: 5 characters give 80, 10 give about 47.6, and 1
        // gives about 267.5.
        val textSize = (80.0 * (name.length / 5.0).pow(-0.75))

        val paint = Paint()
        paint.color = Color.WHITE
        paint.textSize = textSize.toFloat()
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER

        // Subtracting half of descent plus ascent, with ascent negative, puts the middle of the
        // glyphs on the vertical centre instead of the baseline.
        canvas.drawText(name, (canvas.width / 2).toFloat(), (canvas.height / 2) - ((paint.descent() + paint.ascent()) / 2), paint)

        // API 28 and above use the gradient shadow, and older versions use the blurred alpha; both
        // pass (384-256)/2 = 64 as the size.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            addShadow(preScale, postScaleSize, postScaleSize, Color.BLACK, (postScaleSize - preScale.width) / 2)
        } else {
            addShadow(preScale, postScaleSize, postScaleSize, Color.BLACK, (postScaleSize - preScale.width) / 2f, 0f,0f)
        }
    }

    /**
     * Draws a black radial disc, fading outward, behind the centred source.
     */
    fun addShadow(src: Bitmap, dstHeight: Int, dstWidth: Int, color: Int, size: Int): Bitmap? {

        // create a transparent bitmap of the destination size
        val overlay = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(overlay)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // draw a radial gradient as the shadow
        val paint = Paint()
        paint.color = -0x1000000
        paint.strokeWidth = 1f
        paint.style = Paint.Style.FILL_AND_STROKE
        // Opaque black (-0x1000000 is 0xFF000000) holds to 40% of the radius, then fades to fully
        // transparent 0x000000 at the edge; the radius is half the height.
        paint.shader = RadialGradient(dstWidth / 2f, dstHeight / 2f, dstHeight / 2f, intArrayOf(-0x1000000, -0x1000000, 0x000000), floatArrayOf(0f, 0.4f, 1f), Shader.TileMode.CLAMP)
        canvas.drawCircle(dstWidth / 2f, dstHeight / 2f, dstHeight / 2f, paint)

        // draw the source centered on top
        canvas.drawBitmap(src, (dstWidth - src.width) / 2f, (dstHeight - src.height) / 2f, null)
        return overlay
    }

    /**
     * Blurs the source's alpha channel with a radius of size, draws it in black at the top-left
     * corner, then centres the source over it.
     */
    fun addShadow(src: Bitmap, dstHeight: Int, dstWidth: Int, color: Int, size: Float, dx: Float, dy: Float): Bitmap? {

        // create a transparent bitmap of the destination size
        val overlay = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(overlay)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // extract the blurred alpha from the source to create the shadow
        val paint = Paint()
        paint.maskFilter = BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL)

        // extractAlpha gives an alpha-only bitmap, so paint2's colour decides the shadow's colour
        // when it is drawn.
        val bmOut = src.extractAlpha(paint, IntArray(2))

        // draw the shadow bitmap
        val paint2 = Paint()
        paint2.color = Color.BLACK

        canvas.drawBitmap(bmOut, 0f, 0f, paint2)
        // bmOut is needed only for the draw above, so it is freed at once.
        bmOut.recycle()

        // draw the source centered on top
        canvas.drawBitmap(src, (dstWidth - src.width) / 2f, (dstHeight - src.height) / 2f, null)
        return overlay
    }

    fun drawCircle(context: Context, canvas: Canvas, size: Int, color: Int) {

        // The offset is worked out from the canvas width and used for both x and y, so the square
        // is centred only on a square canvas.
        val start = (canvas.width - size) / 2
        val end = start + size

        val rectF = RectF(Rect(start, start, end, end))

        drawCircle(context, canvas, rectF, color)
    }

    fun drawCircle(context: Context, canvas: Canvas, offset: Int, size: Int, color: Int) {

        // Same as above, with offset added to both axes.
        val start = offset + (canvas.width - size) / 2
        val end = start + size

        val rectF = RectF(Rect(start, start, end, end))

        drawCircle(context, canvas, rectF, color)
    }

    fun drawCircle(context: Context, canvas: Canvas, rectF: RectF, color: Int) {

        // The corner radius is 100 dp in pixels. drawRoundRect clamps the radius to half a side,
        // so once the radius is at least half the side the rectangle draws as a circle or ellipse:
        // at density 3, 300 px exceeds 128 on a 256 px square.
        val roundPx = 100 * (context.resources.displayMetrics.density)
        val paint = Paint()

        paint.color = color
        paint.isAntiAlias = true

        canvas.drawARGB(0, 0, 0, 0)

        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)


    }

    /**
     * Scales both axes by one factor so the width becomes mapPointClass.maxImageSizeInPixels times
     * scale; for example, a 100 px image with a 50 px target gets factor 0.5.
     */
    fun scaleImage(image: Bitmap, scale: Double) :  Bitmap? {

        val widthInPixels = mapPointClass.maxImageSizeInPixels * scale

        val desiredScale = (widthInPixels / image.width).toFloat()

        val matrix = Matrix()
        matrix.postScale(desiredScale, desiredScale)

        // Filtering is off, so pixels are sampled without smoothing.
        return Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, false)
    }

    fun scaleImage(image: Bitmap, width: Int, height: Int) :  Bitmap? {
        // Scales to the exact width and height with filtering, without keeping the aspect ratio.
        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    fun alphaImage(image: Bitmap, alpha: Double): Bitmap? {
        val destinationWidth = image.width
        val destinationHeight = image.height

        //create an empty bitmap of the same size
        val overlay = Bitmap.createBitmap(destinationWidth, destinationHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(overlay)

        //create paint and reduce amplitude
        val paint = Paint()
        // Opacity is capped at 0.825 of full: alpha 1.0 gives 210 and 0.5 gives 105.
        paint.alpha = (255 * (alpha * 0.825)).toInt()

        canvas.drawBitmap(image, 0f, 0f, paint)
        return overlay
    }

    /**
     * Puts a red badge holding value over the upper right of source, then scales the result to
     * size by size.
     */
    fun addDiscovery(context: Context, source: Bitmap, value: Int, size: Int): Bitmap? {

        val sourceWidth = source.width
        val sourceHeight = source.height

        val circleScaleFraction = 0.55

        val circleScaledWidth = circleScaleFraction * sourceWidth
        val circleSize = circleScaledWidth.toInt() * 2

        // large enough for the source and the circle
        val totalSize = listOf(sourceWidth, sourceHeight, circleSize, circleSize).maxOrNull() ?: sourceWidth

        val preScale = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(preScale)

        canvas.drawBitmap(source, ((totalSize - sourceWidth) * 0.5).toFloat(), ((totalSize - sourceHeight) * 0.5).toFloat(), null)

        val sourcePositionCentered = (totalSize * 0.5)

        // For that 100×100 source with centre 55, the badge rectangle runs from (60, 0) to (110,
        // 50).
        val x = (sourcePositionCentered + (0.05 * sourceWidth)).toInt()
        val y = (sourcePositionCentered - (0.55 * sourceHeight)).toInt()

        val start = Rect(                                               // Red circle
                x,
                y,
                (circleScaledWidth + sourcePositionCentered).toInt(),
                (sourcePositionCentered - (0.05 * sourceHeight)).toInt()
        )

        val rectF = RectF(start)

        drawCircle(context, canvas, rectF, Color.rgb(0xff, 0, 0))

        // For the same source the text is centred at (85, 25), inside the badge.
        val xPos = (0.30 * sourceWidth + sourcePositionCentered).toInt()
        val yPos = (sourcePositionCentered - 0.30 * sourceHeight).toInt()

        drawText(context, canvas, value.toString(), Color.WHITE, xPos, yPos)

        return scaleImage(preScale, size, size)

    }

    /**
     * Resource-id variant; it returns null when the resource can't be loaded as a bitmap.
     */
    fun addDiscovery(context: Context, source: Int, value: Int, size: Int): Bitmap? {

        val image = idToBitmap(context, source)

        return if (image != null) {
            addDiscovery(context, image, value, size)
        } else {
            null
        }
    }

    /**
     * Draws a badge alone: a red disc filling a size by size square, with value centred on it.
     */
    fun getDiscovery(context: Context, value: Int, size: Int): Drawable? {

        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val rectF = RectF(Rect(                                               // Red circle
                0,
                0,
                size,
                size
        ))

        drawCircle(context, canvas, rectF, Color.rgb(0xff, 0, 0))

        drawText(context, canvas, value.toString(), Color.WHITE, size / 2, size / 2)

        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * The text is 10.714... dp in pixels, and yPos is used as the vertical centre of the glyphs
     * rather than the baseline.
     */
    fun drawText(context: Context, canvas: Canvas, text: String, color: Int, xPos: Int, yPos: Int) {

        val scale = context.resources.displayMetrics.density
        val paint = Paint()
        paint.color = color
        paint.textSize = (scale * 10.714285714285715).toFloat()
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER

        canvas.drawText(text, xPos.toFloat(), yPos - (paint.descent() + paint.ascent()) / 2, paint)


    }

    /**
     * A null context gives null; API 21 and above resolve the drawable against the context's
     * theme.
     */
    fun idToDrawable(context: Context?, id: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context?.resources?.getDrawable(id, context.theme)
        } else {
            context?.resources?.getDrawable(id)
        }
    }

    fun idToBitmap(context: Context?, id: Int): Bitmap? {
        val drawable = idToDrawable(context, id)

        if (drawable != null) {
            return drawableToBitmap(drawable)
        }

        return null
    }

    /**
     * A BitmapDrawable returns its own bitmap object, so callers share it. Any other drawable is
     * drawn into a new bitmap at its intrinsic size, or into 1×1 when it has none.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }

        val bitmap: Bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * A missing width or height is derived to keep the aspect ratio. A null context, or both sizes
     * null, gives null.
     */
    fun resizeDrawable(context: Context?, drawable: Drawable, width: Int?, height: Int?): Drawable? {
        if (context == null) {
            return null
        }

        val desiredWidth: Int

        desiredWidth = if (width != null) {
            width
        }
        else {
            if (height == null) {
                return null
            }
            else {
                // Multiplying before dividing keeps integer precision: an intrinsic 40×20 drawable
                // asked for height 40 gets width 80.
                drawable.intrinsicWidth * height / drawable.intrinsicHeight
            }
        }

        val desiredHeight = if (height != null) {
            height
        }
        else {
            if (width == null) {
                return null
            }
            else {
                drawable.intrinsicHeight * width / drawable.intrinsicWidth
            }
        }

        val bitmap = drawableToBitmap(drawable)

        val temp = scaleImage(bitmap, desiredWidth, desiredHeight)

        return BitmapDrawable(context.resources, temp)

    }
}
