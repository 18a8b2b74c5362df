/*
 * Builds and holds a name-keyed cache of map marker bitmaps, and converts between marker names and
 * integer codes. The companion object encodes a pin as a mixed-radix number over spotIcons, with
 * one option chosen per group. It maps cluster point counts to negative codes and turns codes into
 * the string keys the cache uses. A set of overlapping pins becomes one sorted key. load fills the
 * cache from drawable resources and drawn cluster icons, then sets isAvailable and calls the
 * completion; the get overloads read the cache, adding size and alpha suffixes or composing
 * overlapping images.
 */
package jp.co.cyvolor.evsupport_eu.models.imageClasses

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.utilities

import kotlin.math.pow

class pinImageCacheClass : imageCacheClass()
{

    /**
     * Set true only at the end of load, just before the completion runs.
     */
    var isAvailable = false

    companion object name
    {
        // Number of size and alpha steps, so each suffix index runs from 0 to 3.
        const val numVariationsPerImage = 4

        fun getSpotIcons(): List<List<String>> = spotIcons
        fun getAllSpotIconsSize(): Int = allSpotIconsSize
        fun getSuruZoIcons(): List<String> = suruZoIcons

        fun getSeparator(): String = separator
        fun getPinImageIdentifier(): String = pinImageIdentifier
        fun getClusterImageIdentifier(): String = clusterImageIdentifier
        fun getOverlappingImageIdentifier(): String = overlappingImageIdentifier
        fun getAvailabilityImageIdentifier(): String = availabilityImageIdentifier
        fun isPinPrefixIncluded(): Boolean = isPinPrefixIncluded


        /*  pin name: optional prefix, then one option of each spotIcons entry in order,
            joined by the separator
        */

        fun pinNameToCode(name: String): Int
        {
            // Each group's option index is weighted by the product of the sizes of the earlier
            // groups, like digits of a mixed-radix number. Example: "pin_unknown_h_x_24" splits
            // into five parts; with the prefix offset of 1, the four options give indices 1,0,1,0
            // and weights 1,2,4,8, so the code is 1+0+4+0 = 5. A part count other than
            // spotIcons.size plus the offset returns -1.
            val parameters = name.split(separator)

            // confirm whether the prefix is included or not
            val offset = if (isPinPrefixIncluded) 1 else 0

            // confirm whether the length of the parameters are matched with the number of spot icons
            if (parameters.size - offset != spotIcons.size) return -1


            // An option not found in its group adds -2^30, so a single unmatched group makes the
            // result negative.
            var result = 0

            // convert the combination of parameters to number
            spotIcons.forEachIndexed { index, options ->

                // get index of the parameters
                val optionSelectedIndex = options.indexOfFirst { it == parameters[index + offset] }

                // if the option found in the options
                if (optionSelectedIndex != -1)
                {
                    // determine the weight
                    val weight = if (index != 0) spotIcons.subList(0, index).fold(1) { weight, item -> weight * item.size } else 1

                    // add into sum
                    result += optionSelectedIndex * weight

                }

                else
                {
                    // if value wrong, subtract a large offset (2^30)
                    result += -1073741824
                }

            }

            return result
        }

        fun countToCode(count: Int): Int
        {
            // Walks the categories from the last one backwards and takes the first that is at or
            // below count. For categories 10, 50, 100 and count 60, the reversed array is 100, 50,
            // 10; 50 is at index 1, so the code is -2. If no category matches, indexOfFirst gives
            // -1 and the code is 0.
            val indexOfPointCountCategory = constants.mapView.clusters.pointCountCategories.reversedArray().indexOfFirst { categoryNum -> categoryNum <= count }

            return -(indexOfPointCountCategory + 1)
        }

        fun codeToImageName(code: Int): String
        {
            // Negative codes come from countToCode; zero and positive codes come from the pin
            // encoding.
            return if (code < 0)
            {
                // if the value is negative, the image is cluster icon
                clusterCodeToImageName(code)
            }
            else pinCodeToImageName(code)
        }

        fun clusterCodeToImageName(code: Int): String
        {
            val separator = separator
            val clusterImageIdentifier = clusterImageIdentifier

            // With the "_" separator, code -2 gives "cluster_-2".
            return clusterImageIdentifier + separator + code.toString()
        }

        fun pinCodeToImageName(code: Int): String
        {
            val spotIcons = spotIcons
            val separator = separator
            val thisPinImageIdentifier = pinImageIdentifier

            // Decodes the mixed-radix digits in the same group order that pinNameToCode uses. For
            // code 5: 5%2=1 gives unknown, (5/2)%2=0 gives h, (5/4)%2=1 gives x and (5/8)%2=0
            // gives 24, which yields "pin_unknown_h_x_24_".
            val pinName = spotIcons.foldIndexed(thisPinImageIdentifier + separator) { index, acc, options ->

                // determine the weight
                val weight = if (index != 0) spotIcons.subList(0, index).fold(1) { weight, item -> weight * item.size } else 1

                val optionsIndex = (code / weight) % options.size

                acc + (
                        if (options.size <= optionsIndex) "error"
                        else options[optionsIndex]
                        ) + separator

            }

            // Removes the trailing separator left by the fold; one character is enough because the
            // separator is one character long.
            return pinName.dropLast(1)
        }

        fun codeToImageName(codes: List<Int>): String
        {
            val separator = separator
            val overlappingImageIdentifier = overlappingImageIdentifier

            // Sorting makes the key independent of input order: [7, 3] and [3, 7] both give
            // "overlapping_3_7".
            val codeString = codes.sorted().map { it.toString() }.joinToString(separator)

            return overlappingImageIdentifier + separator + codeString
        }

        fun availabilityCodeToImageName(code: String): String
        {
            val separator = separator
            val availabilityImageIdentifier = availabilityImageIdentifier

            // For example, code "23" gives "availability_23".
            return availabilityImageIdentifier + separator + code
        }

        fun addIncrementIdentifiers(identifer: String, alpha: Double, size: Double): String
        {
            var result = identifer

            // The size suffix goes on before the alpha suffix, so keys read base_size_alpha;
            // cached cluster keys and get(imageName, weight) both depend on this order.
            result = addSizeIdentifier(result, size)
            result = addAlphaIdentifer(result, alpha)

            return result
        }

        fun addAlphaIdentifer(identifer: String, alpha: Double): String
        {
            val separator = separator

            // Scales alpha from 0..1 to a step index, truncating: 0.5*3 = 1.5 gives 1 and 1.0
            // gives 3; values outside 0..1 are clamped to 0 or 3.
            val alphaIndex = (alpha * (numVariationsPerImage - 1)).toInt().let {
                when {
                    it >= numVariationsPerImage  -> numVariationsPerImage - 1
                    it < 0                       -> 0
                    else                         -> it
                }
            }

            return identifer + separator + alphaIndex.toString()
        }

        fun addSizeIdentifier(identifer: String, size: Double): String
        {
            val separator = separator

            // Same truncate-and-clamp mapping as the alpha step, applied to size.
            val sizeIndex = (size * (numVariationsPerImage - 1)).toInt().let {
                when {
                    it >= numVariationsPerImage  -> numVariationsPerImage - 1
                    it < 0                       -> 0
                    else                         -> it
                }
            }

            return identifer + separator + sizeIndex.toString()
        }

        private val spotIcons = listOf(
            listOf("mmc", "unknown"),
            listOf("h", "x"),
            listOf("n", "x"),
            listOf("24", "x")
        )

        // Product of the group sizes, 2*2*2*2 = 16, the number of distinct pin codes.
        private val allSpotIconsSize = spotIcons.fold(1) { size, item -> size * item.size }


        private val suruZoIcons = listOf(
            "suru_zo_both",
            "suru_zo_normal",
            "suru_zo_quick"
        )

        // Joins every part of every key; the splitting in pinNameToCode, get and getCombinedImage
        // relies on no spotIcons option containing this character.
        private var separator = "_"
        private var pinImageIdentifier = "pin"
        private var clusterImageIdentifier = "cluster"
        private var overlappingImageIdentifier = "overlapping"
        private var availabilityImageIdentifier = "availability"
        private var isPinPrefixIncluded = true

    }

    fun load(context: Context, completion: () -> Unit)
    {
        // Runs synchronously: pins, then clusters, then route pins, and only then is the cache
        // marked available.
        appendPins(context)
        appendClusters(context)

        appendRoutePins(context)

        isAvailable = true

        completion.invoke()
    }

    private fun appendPins(context: Context)
    {
        // Every code here is non-negative, so codeToImageName resolves each one to a pin name
        // before loading the drawable of that name.
        for (i in 0..name.getAllSpotIconsSize())
        {
            appendIconFromResources(context, name.codeToImageName(i))
        }
    }


    private fun appendClusters(context: Context)
    {
        constants.mapView.clusters.pointCountCategories.forEach { categoryIndex ->

            val imageName = name.codeToImageName(name.countToCode(categoryIndex))
            val clusterCount = categoryIndex.toString() + "+"

            val alphaIncrements = 4.toDouble()

            // One base icon labelled with the category and "+" (for example "10+") is drawn, and
            // four scaled and faded variants are cached from it.
            val image = draw.createClusterIcon(context, clusterCount)!!

            for (i in 0 until alphaIncrements.toInt())
            {
                // Steps the weight i/3 from 0 to 1; the same weight picks the key suffixes, the
                // scale factor and the alpha.
                val weight = i / (alphaIncrements - 1)

                val imageNameDecorated = name.addIncrementIdentifiers(imageName, weight, weight)
                val sizeMultiplier = draw.sizingFactor(weight)

                val sizeAdjust = draw.scaleImage(image, sizeMultiplier)!!

                cache.put(imageNameDecorated, draw.alphaImage(sizeAdjust, sizeMultiplier.pow(1.0))!!)
            }

            // Recycled only after all variants have been made from it.
            image.recycle()
        }
    }

    /**
     * Keys cover one digit from 1 to 4 and two digits from 00 to 44, for example "availability_3"
     * and "availability_24": 30 keys in all.
     */
    private fun appendAvailabilityIcons(context: Context)
    {
        // only 1
        for (numBays in 1..4) appendAvailabilityIcon(context, numBays.toString())

        // 2 numbers
        for (numBays in 0..4)
        {
            for (numFreePonts in 0..4)
            {
                appendAvailabilityIcon(context, numBays.toString() + numFreePonts.toString())
            }
        }
    }

    private fun appendAvailabilityIcon(context: Context, availableAmountString: String)
    {
        val imageName = name.availabilityCodeToImageName(availableAmountString)

        appendIconFromResources(context, imageName)
    }

    private fun appendSuruZoIcons(context: Context)
    {
        // Each of these icons is cached under its plain resource name, with no identifier prefix.
        suruZoIcons.forEach { iconFileName ->

            appendIconFromResources(context, iconFileName)

        }
    }

    private fun appendRoutePins(context: Context)
    {
        val iconNames = listOf("pin_start", "pin_end")

        // Route start and end pins are keyed by their resource names.
        iconNames.forEach { name -> appendIconFromResources(context, name) }
    }

    private fun appendIconFromResources(context: Context, iconName: String)
    {
        // if resource id is not 0
        val resourceId = context.resources.getIdentifier(iconName, "drawable", context.packageName)

        if (resourceId != 0)
        {
            val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)

            // A resource that does not decode is logged and left out of the cache.
            if (bitmap == null)
            {
                utilities.msg("cannot find pin", iconName, resourceId, context.packageName)
            }

            // set into cache
            else cache.put(iconName, bitmap)
        }

        else
        {
            utilities.msg("resource zero", iconName)
        }

    }

    fun get(index: Int): Bitmap?
    {
        // The index is read as a pin code, for example 5 gives the key "pin_unknown_h_x_24".
        val name = name.pinCodeToImageName(index) ?: return null

        return cache[name] ?: return null
    }

    fun get(imageName: String?): Bitmap?
    {
        if (imageName == null) return null

        // Only the first token matters here: it decides between composing an overlapping image and
        // a plain lookup.
        val nameCut = imageName.split(separator)

        // cannot find any values
        if (nameCut.size == 0) return null

        // is overlapping image
        if (overlappingImageIdentifier == nameCut[0]) return getCombinedImage(imageName)

        return cache[imageName]
    }

    fun get(imageName: String?, weight: Double): Bitmap?
    {
        if (imageName == null) return null

        // One weight sets both suffixes, matching the cluster keys from load: "cluster_-2" with
        // weight 1.0 becomes "cluster_-2_3_3".
        return get(name.addIncrementIdentifiers(imageName, weight, weight))
    }

    fun getCombinedImage(imageName: String): Bitmap?
    {
        val cacheExist = cache.containsKey(imageName)

        // if cache exist
        if (cacheExist)
        {
            return cache[imageName]
        }

        else if (!cacheExist)
        {
            // Drops the identifier and parses the rest, so "overlapping_3_7" gives [3, 7]; any
            // non-numeric part makes toInt throw NumberFormatException.
            val nameCut = imageName.split(separator).drop(1)
            val codeList = nameCut.map { it.toInt() }

            // return null if there are fewer than 2 codes
            if (codeList.size < 2) return null

            // Codes with no cached pin are skipped, so the composite can hold fewer images than
            // there are codes.
            val imageList = codeList.mapNotNull { get(it) }

            // if images are not found, return null
            if (imageList.isEmpty()) return null

            return draw.combinedImage(imageList)
        }

        return null
    }


}
