/*
 * Tracks which toolbar entries still carry a "discoverable" marker, stored as booleans in user
 * settings under the key that toolbarMenuClass.keys.settingsKeyFor gives for each name.
 * initializeDiscoverables seeds every flag to true unless all of them are already stored.
 * getDiscoverables counts pending markers for an entry, adding up its visible dependencies
 * recursively. updateDiscoverables writes false for the entry itself once that count is positive.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.content.Context

import jp.co.cyvolor.evsupport_eu.fragments.toolbar.toolbarMenuClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass

object discoverablesClass {
    // new discoverables should be added here, otherwise they will not be interpreted as discoverable
    val discoverables: List<String> = listOf(
        "search",
        "traffic",
        "reset",
        "routeSearch",
        "version",
        "feedback",
        "notifications"
    )
    
    fun isDiscoverablesInitialized(context: Context): Boolean {
        
        // True only when every listed name already has a stored setting; a single missing key
        // makes it false.
        return discoverables.filter { !userSettingsClass.has(toolbarMenuClass.keys.settingsKeyFor(it), context) }.isEmpty()
    }
    
    fun initializeDiscoverables(context: Context) {
        // if not initialized, toggle all to true
        if (!isDiscoverablesInitialized(context)) {
            // Writes true for every name, including ones already stored as false, whenever any key
            // is missing.
            discoverables.map { userSettingsClass.setBoolean(toolbarMenuClass.keys.settingsKeyFor(it), value = true, context = context) }
        }
    }
    
    /**
     * A zero count becomes null, so callers get null both for "nothing pending" and for "no stored
     * flag".
     */
    fun getDiscoverables(key: String, context: Context): Int? {
        val discoverablesWithDependencies = getDiscoverablesWithDependencies(key, context)
        // count is positive if number, null otherwise
        return discoverablesWithDependencies?.takeIf { it > 0 }
    }
    
    fun updateDiscoverables(key: String, context: Context) {
        // Only the key's own flag is written. For an entry with dependencies, the count comes from
        // those dependencies rather than from this flag.
        getDiscoverables(key, context)?.takeIf { it >= 1 }
            ?.also { userSettingsClass.setBoolean(toolbarMenuClass.keys.settingsKeyFor(key), false, context) }
    }
    
    /**
     * An entry with a dependency list returns the sum over its visible dependencies, and hidden or
     * unknown ones add 0. For example, visible children stored as true and false give 1. An entry
     * without dependencies returns its own flag as 1 or 0, or null when nothing is stored.
     */
    fun getDiscoverablesWithDependencies(key: String, context: Context): Int? {
        // returns null if nothing was found in dependency tree, 0,... otherwise
        toolbarMenuClass.toolbarItemMap[key]?.dependencies?.let { dependencies ->
            return dependencies.sumBy { depKey ->
                toolbarMenuClass.toolbarItemMap[depKey]?.takeIf { dep -> dep.isVisible }?.run {
                    getDiscoverablesWithDependencies(depKey, context)
                } ?: 0
            }
        }
        return userSettingsClass.getBoolean(toolbarMenuClass.keys.settingsKeyFor(key), context)?.let { if (it) 1 else 0 }
    }
}
