/*
 * Extension helpers for Android fragment navigation, JSON and Gson parsing, URL encoding and view
 * redrawing. The fragment helpers assume each back-stack entry is named with the same tag as the
 * fragment it adds, so a position counted from the top of the stack can be turned into a fragment
 * with findFragmentByTag. The add and show helpers act only when no attached fragment already has
 * the tag; otherwise they show the fragment that has it. The JSONArray iterator lets JSON arrays
 * be used in for-in loops, and the utilities object relies on it.
 */
package jp.co.cyvolor.evsupport_eu.other

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.RandomAccess
import jp.co.cyvolor.evsupport_eu.fragments.BaseFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fills a pre-sized array by index when the list supports RandomAccess, and otherwise walks a
 * single iterator, so each element is transformed exactly once and in order. The reified R lets
 * arrayOfNulls build a real Array<R>. The final cast drops the nullable element type because every
 * slot has been assigned.
 */
inline fun <T,  reified R> List<T>.mapToTypedArray(transform: (T) -> R): Array<R> {
	return arrayOfNulls<R>(this.size).let {
		if (this is RandomAccess) {
			// For an empty list the range 0..-1 is empty, so the loop doesn't run and an empty
			// array is returned.
			for (i in 0..it.size - 1)
				it[i] = transform(this.get(i))
		} else {
			val iterator = this.iterator()
			for (i in 0..it.size - 1)
				it[i] = transform(iterator.next())
		}
		it as Array<R>
	}
}

/**
 * Each element is cast to JSONObject, so an array holding primitives or nested arrays throws
 * ClassCastException when that element is reached.
 */
operator fun JSONArray.iterator(): Iterator<JSONObject> =
		(0 until length()).asSequence().map {
			get(it) as JSONObject
		}.iterator()

/**
 * Returns the name of the most recent back-stack entry, or "--" when the stack is empty or that
 * entry has no name.
 */
val FragmentManager.topFragment: String
	get() {
		fun getName(): String {
			val count = backStackEntryCount
			if (count > 0) {
				val entry: FragmentManager.BackStackEntry = getBackStackEntryAt(count - 1)
				return entry.name ?: "--"

			} else {
				return "--"
			}
		}
		return getName()
	}

/**
 * func must return the transaction so that addToBackStack and commit can be chained onto its
 * result. If tag is null and some attached fragment has no tag, the tag counts as existing and
 * nothing is committed.
 */
fun FragmentManager.inTransaction(tag: String?, toBackStack:Boolean, func: FragmentTransaction.() -> FragmentTransaction) {
	val fragmentExists = fragments.map {it.tag}.contains(tag)
	if (!fragmentExists) {
		beginTransaction()
				.run { func() }
				.run { if(toBackStack) addToBackStack(tag); commit() }
	} else {
		if (fragmentExists && tag!=null) {
			fragments.firstOrNull {it.tag == tag}?.apply {
				beginTransaction().show(this).commit()
			}
		}
	}
}

/**
 * index counts from the top of the stack, where 0 is the top. With 3 entries, index 1 reads entry
 * 3-1-1 = 1. An index below the bottom of the stack returns silently, and an entry without a name
 * does nothing.
 */
fun FragmentManager.changeStackVisibilityAt(index:Int, isHidden:Boolean) {
	if (backStackEntryCount - 1 - index < 0) return
	val entry = getBackStackEntryAt(backStackEntryCount - 1 - index)
	entry.name?.run {
		findFragmentByTag(this)?.apply{
			beginTransaction().run{
				if(isHidden) hide(this@apply) else show(this@apply) }.commit()
		} ?:run {
			utilities.msg("fragment not found", this)
		}
	}
}

/**
 * Acts on the first attached fragment with this tag and does nothing if there is none.
 */
fun FragmentManager.changeStackVisibility(tag:String, isHidden:Boolean) {
	fragments.firstOrNull {it.tag == tag}?.apply {
		if(isHidden) beginTransaction().hide(this).commit() else beginTransaction().show(this).commit()
	}
}

fun FragmentManager.getFragment(tag:String):Fragment? {
	return fragments.firstOrNull { it.tag == tag }
}

// top = 0
fun FragmentManager.forFragmentAtStackTop(index:Int, func: (BaseFragment) -> Unit) {
	val fragment = if (backStackEntryCount - 1 - index < 0)
		null
	else
		(findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1 - index).name) as? BaseFragment)
	fragment?.apply(func)
}

/**
 * Uses the same top-relative index and returns null for an index below the bottom, a missing
 * fragment or a fragment that is not a BaseFragment.
 */
fun FragmentManager.fragmentAtStackTop(index:Int): BaseFragment? {
	return if (backStackEntryCount - 1 - index < 0)
		null
	else
		(findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1 - index).name) as? BaseFragment)
}


val FragmentManager.getTopVisibleStackFragment: String?
	get() {
		// Scans from the top entry downward and returns the name of the first entry whose fragment
		// is visible. Returns null for an empty stack or when no fragment is visible.
		if (backStackEntryCount == 0) return null
		for(i in 0..backStackEntryCount - 1) {
			val name = getBackStackEntryAt(backStackEntryCount - 1 - i).name
			val fragment = findFragmentByTag(name)
			if(fragment!=null && fragment.isVisible) {
				return name
			}
		}
		return null
	}

// Activity Stack APIs

// fragments are associated with tags, hence with an api to change fragments in a frame, must ensure that name must be unique
fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int, fragmentID:String?, toBackStack:Boolean) {
	// The back-stack entry reuses fragmentID as its name, and the top-relative lookups above
	// depend on that.
	val fragmentExists = this.supportFragmentManager.fragments.map {it.tag}.contains(fragmentID)
	if (!fragmentExists) {
		supportFragmentManager.beginTransaction().run {
			add(frameId, fragment, fragmentID).apply {
				if(toBackStack) addToBackStack(fragmentID)
			}
		}.commit()
	} else {
		if (fragmentExists && fragmentID!=null) {
			supportFragmentManager.fragments.firstOrNull {it.tag == fragmentID}?.apply {
				supportFragmentManager.beginTransaction().show(this).commit()
			}
		}
	}
}
// the same, called with the activity as first argument
@JvmName("addFragmentTo") fun addFragment(activity: AppCompatActivity, fragment: Fragment, frameId: Int, fragmentID:String?, toBackStack:Boolean) = activity.addFragment(fragment, frameId, fragmentID, toBackStack)

/**
 * replace removes the fragments already in frameId's container before adding. Because fragmentID
 * is non-null, an existing fragment is always shown.
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int, fragmentID:String, toBackStack:Boolean) {
	val fragmentExists = this.supportFragmentManager.fragments.map {it.tag}.contains(fragmentID)
	if (!fragmentExists) {
		supportFragmentManager.beginTransaction().run {
			replace(frameId, fragment, fragmentID).apply {
				if(toBackStack) addToBackStack(fragmentID)
			}
		}.commit()
	} else {
		supportFragmentManager.fragments.firstOrNull {it.tag == fragmentID}?.apply {
			supportFragmentManager.beginTransaction().show(this).commit()
		}
	}
}

fun AppCompatActivity.popEntireBackStack() {
	// Pops once for each entry counted at the start. popBackStack is asynchronous, so the count is
	// read once instead of being checked on each pass.
	val limit = supportFragmentManager.backStackEntryCount - 1
	if(limit>=0) {
		for(i in 0..limit) {
			supportFragmentManager.popBackStack()
		}
	}
}

/**
 * Pops only when an attached fragment has this tag; otherwise it reports through msg.
 */
fun AppCompatActivity.removeFragment(tag: String) {
	val manager = supportFragmentManager
	manager.fragments.firstOrNull {it.tag == tag}?.apply {
		manager.popBackStackImmediate(tag,0)
	} ?:run {
		utilities.msg("removeFragment cannot find", tag)
	}
}


/**
 * The anonymous TypeToken subclass keeps the full generic type, so a type such as List<Foo>
 * survives erasure.
 */
inline fun <reified T> Gson.fromJson(json: String) = this.fromJson<T>(json, object : TypeToken<T>() {}.type)

/**
 * URLEncoder does form encoding, so a space becomes "+" rather than "%20": "a b&c" becomes
 * "a+b%26c".
 */
val String.addPercentEncoding: String
	get() {
		return URLEncoder.encode(this, "UTF-8")
	}

val String.removePercentEncoding: String
	get() {
		return URLDecoder.decode(this, "UTF-8")
	}


/**
 * Always climbs at least one level. With count 0 or 1 the loop runs once; with count 3 it
 * invalidates the parent, the grandparent and the great-grandparent. A parent that is not a View
 * stops the climb, but the remaining passes still run.
 */
fun View.invalidateWithParents(count:Int) {
	invalidate()
	var item:View = this
	var levels = count
	do {
		item.parent?.run{
			if(this is View) {
				item = this
				item.invalidate()
			}
		}
	} while(--levels > 0)
}

// invalidates this view and its parents, stopping before the parent with the given id
fun View.invalidateUntil(id: Int) {
	// The starting view is always invalidated, even when it has the given id, because the id is
	// checked only after the first pass.
	var item: View? = this
	do {
		item?.run {
			invalidate()
			item = item?.parent as? View
		}
	} while(item != null && item?.id != id)
}
