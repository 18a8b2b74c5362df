/*
 * Describes one display row: its layout type, its group category and the texts, images and spaces
 * it shows. The main constructor checks the given lists against the counts the type expects and
 * stores them only when the check passes. The other constructors just wrap their arguments into
 * lists and forward them, so the type passed in decides which check runs, not the constructor
 * chosen.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

import jp.co.cyvolor.evsupport_eu.other.utilities

class itemRow
{
    // enums
    enum class rowType (val index: Int)
    {
        unassigned  (0),
        text        (1),
        imageText   (2),
        imageTextText       (3),
        imageTextImage      (4),
        spaceTextText       (5),
        textImage           (6)
    }

    // variables
    var type : rowType = rowType.unassigned
    var category : itemGroup.Category = itemGroup.Category.Unassigned

    // linked row data
    var texts : List<String> = emptyList()
    var images : List<Int> = emptyList()
    var spaces : List<Int> = emptyList()

    // check input array size matches row type
    private fun checkInput (type : rowType,
                            numTexts : Int,
                            numImages : Int,
                            numSpaces : Int,
                            texts : List<String>?,
                            images : List<Int>?,
                            spaces : List<Int>?) : Boolean {

        // check giving expected sizes
        if (0 < numTexts) {

            // A null list or a wrong length fails; a count of zero skips the check entirely, so
            // extra lists of that kind pass unchecked.
            if ((null == texts) ||
                (numTexts != texts.size)) {

                // The message carries the row type and whether a list was given at all, which
                // tells a missing list apart from a wrongly sized one.
                utilities.msg("Error; incorrect text input for ", type, (null != texts))
                return false
            }
        }

        if (0 < numImages) {
            if ((null == images) ||
                (numImages != images.size)) {

                utilities.msg("Error; incorrect image input for ", type, (null != images))
                return false
            }
        }

        if (0 < numSpaces) {
            if ((null == spaces) ||
                (numSpaces != spaces.size)) {

                utilities.msg("Error; incorrect space input for ", type, (null != spaces))
                return false
            }
        }

        return true
    }

    // Category and type are set before validation, so they survive a failed check.
    constructor (category: itemGroup.Category, type : rowType, texts : List<String>?, images : List<Int>?, spaces : List<Int>?)
    {
        this.category = category
        this.type = type

        // check input array size matches row type
        when (type) {

            rowType.text -> {

                // check giving expected sizes
                if (false == this.checkInput(type, 1, 0, 0, texts, images, spaces)) {
                    return
                } }
            rowType.imageText -> {
                if (false == this.checkInput(type, 1, 1, 0, texts, images, spaces)) {
                    return
                } }
            rowType.imageTextText -> {
                if (false == this.checkInput(type, 2, 1, 0, texts, images, spaces)) {
                    return
                } }
            rowType.spaceTextText -> {
                if (false == this.checkInput(type, 2, 0, 1, texts, images, spaces)) {
                    return
                } }
            rowType.imageTextImage -> {
                if (false == this.checkInput(type, 1, 2, 0, texts, images, spaces)) {
                    // For example, imageTextImage given texts [title] and one image fails because
                    // 2 != 1, and the row keeps empty texts, images and spaces.
                    return
                } }
            else -> { }
        }

        // store row data
        if (null != texts) {
            // Types with no case above, such as textImage and unassigned, reach here unchecked,
            // and any non-null list is kept as given.
            this.texts = texts
        }
        if (null != images) {
            this.images = images
        }
        if (null != spaces) {
            this.spaces = spaces
        }
    }

    // Each wrapping constructor fills only the lists its shape implies; the rest are passed as
    // null and stay empty.
    constructor (category: itemGroup.Category, type : rowType, text: String) :
            this(category, type, listOf(text), null, null)

    constructor (category: itemGroup.Category, type : rowType, image: Int, text: String) :
            this(category, type, listOf(text), listOf(image), null)

    constructor (category: itemGroup.Category, type : rowType, preImage: Int, title: String, subTitle: String) :
            this(category, type, listOf(title, subTitle), listOf(preImage), null)

    // Two images and one title, which matches the 1 text and 2 image counts of imageTextImage.
    constructor (category: itemGroup.Category, type : rowType, preImage: Int, title: String, postImage: Int) :
            this(category, type, listOf(title), listOf(preImage, postImage), null)

    constructor (category: itemGroup.Category, type : rowType, title: String, subTitle: String, preSpace: Int) :
            this(category, type, listOf(title, subTitle), null, listOf(preSpace))

    // Builds the same one-text, one-image lists as the image-first constructor; only the parameter
    // order differs.
    constructor (category: itemGroup.Category, type : rowType, title: String, image: Int) :
            this(category, type, listOf(title), listOf(image), null)
}
