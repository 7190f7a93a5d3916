// Stand-in for the swipe card stack of com.mindorks.placeholderview, which is not served here: a
// stack of cards made from annotated resolver classes, dragged off in eight directions, with undo.
// Only the members the app calls.
package com.mindorks.placeholderview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

import com.mindorks.placeholderview.annotations.Click
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.View
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState
import com.mindorks.placeholderview.annotations.swipe.SwipeInDirectional
import com.mindorks.placeholderview.annotations.swipe.SwipeOutDirectional
import com.mindorks.placeholderview.annotations.swipe.SwipeTouch
import com.mindorks.placeholderview.annotations.swipe.SwipeView
import com.mindorks.placeholderview.annotations.swipe.SwipingDirection
import com.mindorks.placeholderview.listeners.ItemRemovedListener

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max

class SwipeDirectionalView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private class Card(val resolver: Any, val view: android.view.View)

    /** The cards in the stack, the top one first. */
    private val cards = ArrayList<Card>()
    /** The cards that left, the last one last; kept only with undo enabled. */
    private val swiped = ArrayList<Card>()
    private val listeners = ArrayList<ItemRemovedListener>()

    private var displayViewCount = 20
    private var isUndoEnabled = false
    private var swipeVerticalThreshold = 0
    private var swipeHorizontalThreshold = 0
    private var heightSwipeDistFactor = 4f
    private var widthSwipeDistFactor = 4f
    private var decor = SwipeDecor()

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var xStart = 0f
    private var yStart = 0f

    inner class Builder {
        fun setDisplayViewCount(count: Int) = apply { displayViewCount = count }
        fun setIsUndoEnabled(enabled: Boolean) = apply { isUndoEnabled = enabled }
        fun setSwipeVerticalThreshold(threshold: Int) = apply { swipeVerticalThreshold = threshold }
        fun setSwipeHorizontalThreshold(threshold: Int) = apply { swipeHorizontalThreshold = threshold }
        fun setHeightSwipeDistFactor(factor: Float) = apply { heightSwipeDistFactor = factor }
        fun setWidthSwipeDistFactor(factor: Float) = apply { widthSwipeDistFactor = factor }
        fun setSwipeDecor(swipeDecor: SwipeDecor) = apply { decor = swipeDecor }
    }

    fun getBuilder() = Builder()

    fun addItemRemoveListener(listener: ItemRemovedListener) {
        listeners.add(listener)
    }

    /** Inflates the resolver's @Layout into a card below the others and binds it. */
    fun addView(resolver: Any) {
        val type = resolver.javaClass
        val view = LayoutInflater.from(context).inflate(type.getAnnotation(Layout::class.java).value, this, false)
        for (field in type.declaredFields) {
            field.isAccessible = true
            field.getAnnotation(View::class.java)?.let { field.set(resolver, view.findViewById(it.value)) }
            if (field.isAnnotationPresent(SwipeView::class.java)) field.set(resolver, view)
        }
        for (method in type.declaredMethods) {
            val click = method.getAnnotation(Click::class.java) ?: continue
            view.findViewById<android.view.View>(click.value).setOnClickListener { method.invoke(resolver) }
        }
        val card = Card(resolver, view)
        cards.add(card)
        super.addView(view, 0, LayoutParams(decor.cardWidth, decor.cardHeight, Gravity.CENTER_HORIZONTAL))
        arrangeCards()
        call(card, Resolve::class.java)
    }

    /** Empties the stack and the undo history; no ItemRemovedListener is called. */
    override fun removeAllViews() {
        cards.clear()
        swiped.clear()
        super.removeAllViews()
    }

    /** The top card leaves as if dragged right (swipe in) or left (swipe out). */
    fun doSwipe(isSwipeIn: Boolean) {
        if (cards.isEmpty()) return
        val dx = if (isSwipeIn) width.toFloat() else -width.toFloat()
        swipe(if (isSwipeIn) SwipeDirection.RIGHT else SwipeDirection.LEFT, dx, 0f)
    }

    /** With undo enabled, the last card that left comes back on top. */
    fun undoLastSwipe() {
        val card = swiped.removeLastOrNull() ?: return
        card.view.animate().cancel()
        removeView(card.view)
        card.view.translationX = 0f
        card.view.rotation = 0f
        card.view.alpha = 1f
        cards.add(0, card)
        super.addView(card.view)
        arrangeCards()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            xStart = event.x
            yStart = event.y
        }
        // A tap stays with the card's own views; a drag is taken over.
        return event.actionMasked == MotionEvent.ACTION_MOVE && hypot(event.x - xStart, event.y - yStart) > touchSlop
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val card = cards.firstOrNull() ?: return false
        val view = card.view
        val dx = event.x - xStart
        val dy = event.y - yStart
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                view.translationX = dx
                view.translationY = dy
                view.rotation = decor.maxChangeAngle * (dx / max(view.width, 1)).coerceIn(-1f, 1f)
                call(card, SwipeTouch::class.java, xStart, yStart, event.x, event.y)
                if (abs(dx) > swipeHorizontalThreshold || abs(dy) > swipeVerticalThreshold) {
                    call(card, SwipingDirection::class.java, direction(dx, dy))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (abs(dx) > view.width / widthSwipeDistFactor || abs(dy) > view.height / heightSwipeDistFactor) {
                    swipe(direction(dx, dy), dx, dy)
                } else {
                    view.animate().translationX(0f).translationY(0f).rotation(0f).setDuration(decor.animTime.toLong())
                    call(card, SwipeCancelState::class.java)
                }
        }
        return true
    }

    private fun direction(dx: Float, dy: Float): SwipeDirection {
        val horizontal = abs(dx) > swipeHorizontalThreshold
        val vertical = abs(dy) > swipeVerticalThreshold
        val right = dx > 0
        val bottom = dy > 0
        return when {
            horizontal && vertical -> when {
                right -> if (bottom) SwipeDirection.RIGHT_BOTTOM else SwipeDirection.RIGHT_TOP
                else -> if (bottom) SwipeDirection.LEFT_BOTTOM else SwipeDirection.LEFT_TOP
            }
            vertical -> if (bottom) SwipeDirection.BOTTOM else SwipeDirection.TOP
            else -> if (right) SwipeDirection.RIGHT else SwipeDirection.LEFT
        }
    }

    /** The top card flies off along (dx, dy) and leaves the stack. */
    private fun swipe(direction: SwipeDirection, dx: Float, dy: Float) {
        val card = cards.removeAt(0)
        if (isUndoEnabled) swiped.add(card)
        val swipeIn = direction in setOf(SwipeDirection.RIGHT, SwipeDirection.RIGHT_TOP, SwipeDirection.RIGHT_BOTTOM, SwipeDirection.BOTTOM)
        call(card, if (swipeIn) SwipeInDirectional::class.java else SwipeOutDirectional::class.java, direction)
        val factor = 2 * max(width, height) / max(hypot(dx, dy), 1f)
        card.view.animate().translationX(dx * factor).translationY(dy * factor).setDuration(decor.animTime.toLong())
            .withEndAction { if (card !in cards) removeView(card.view) }
        arrangeCards()
        listeners.forEach { it.onItemRemoved(cards.size) }
    }

    /** Shows the top displayViewCount cards, each lower one smaller and lower by the decor. */
    private fun arrangeCards() {
        cards.forEachIndexed { level, card ->
            val view = card.view
            view.visibility = if (level < displayViewCount) VISIBLE else INVISIBLE
            val scale = 1 - level * decor.scaleStep
            val y = level * decor.stackPadding.toFloat()
            if (decor.scaleAnimated) {
                view.animate().scaleX(scale).scaleY(scale).translationY(y).setDuration(decor.animTime.toLong())
            } else {
                view.scaleX = scale
                view.scaleY = scale
                view.translationY = y
            }
        }
    }

    private fun call(card: Card, annotation: Class<out Annotation>, vararg args: Any) {
        for (method in card.resolver.javaClass.declaredMethods) {
            if (method.isAnnotationPresent(annotation)) {
                method.isAccessible = true
                method.invoke(card.resolver, *args)
            }
        }
    }
}
