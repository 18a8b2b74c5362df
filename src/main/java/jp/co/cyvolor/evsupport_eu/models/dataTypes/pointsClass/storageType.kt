/*
 * Stores charging-point records as two compressed files per data set and rebuilds them, while also
 * handling the ID files and storage directories that the records use. Writing splits each point's
 * fields into parallel arrays: the numbers and masks go into a binary file, and the six text
 * fields go into a serialized String array. The two files get different suffixes through
 * makeFullFilename. Reading goes the other way: getInputStream and getByteArray fetch each file
 * from a raw resource, the app's files directory or public Downloads, then the parse methods fill
 * the arrays, and decompress rebuilds fullType objects. Both files for a data set must come from
 * the same write, because their contents line up only by position.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass

import android.content.Context
import android.content.res.Resources
import android.os.Environment
import android.os.Environment.getExternalStoragePublicDirectory

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.nio.ByteBuffer
import java.nio.channels.Channels

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.spotIDType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.maskType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.maskType.Companion.maskBitWidth
import jp.co.cyvolor.evsupport_eu.models.genericClasses.compressor
import jp.co.cyvolor.evsupport_eu.other.utilities.getByteStreamFrom2
import jp.co.cyvolor.evsupport_eu.other.utilities.getTime
import jp.co.cyvolor.evsupport_eu.other.utilities.msg
import jp.co.cyvolor.evsupport_eu.other.utilities.printElapsed

import org.json.JSONObject

/**
 * Holds one data set as parallel arrays, so that index i in each array describes the same point.
 * It can be loaded from storage or built from fullType objects, and it can be written back or
 * turned into fullType objects.
 */
class storageType
{
    companion object
    {
        // These two suffixes set apart the binary file and the string file that share one base
        // name; write and the file constructor must use the same pair.
        val fileNameSuffixFizedSize = "023582305cnkfkq3584"
        val fileNameSuffixStrings = "7520shhas908thsd"
        // Byte widths that ByteBuffer uses for a double, an int and a short; the per-point record
        // size is computed from them.
        val size_double = 8
        val size_integer = 4
        val size_short = 2

        //this tag is appended to file names by makeFullFilename
        var filenameAndroidIdentifier = "sadhgkhakldsgh"
        // For example, base "points" with suffix "s" gives "points_<tag>_s", and an empty suffix
        // gives "points_<tag>" with no trailing underscore. Because the tag is read at call time,
        // changing filenameAndroidIdentifier also changes which Downloads files
        // clearWriteableAccessibleDir deletes.
        fun makeFullFilename( filename:String,suffix:String) : String
        {
            return filename + "_" + filenameAndroidIdentifier + (if(suffix.isEmpty())"" else  ("_" + suffix))
        }

        // Returns null when the binary file gave no longitudes or the string file gave fewer names
        // than there are points. decompress indexes the name array by every point index, so those
        // records could not be rebuilt. A missing string file leaves name empty and also lands
        // here.
        fun readPoints(context: Context,fileName:String,location: storageLocation) : Array<fullType>?
        {
            val t = getTime

            val storage = storageType(context, fileName,location)
            if(storage.longitude.size == 0) return null
            if(storage.name.size < storage.longitude.size) return null

            val c = printElapsed(t,"storage parse" )

            val result = storage.decompress()

            printElapsed(c,"storage decompress" )

            return result
        }

        // Reads an ID file written by writeIDs: it loads the bytes, decompresses them, then splits
        // them into ints. A missing file or an empty result after decompression gives null instead
        // of an empty array.
        fun readIDs( context: Context, filename: String, location: storageLocation ): Array<Int>?
        {
            val idData = getByteArray( context, filename, location ) ?: return null
            val decompressedIDData = compressor.decompress( idData )
            if( decompressedIDData.isEmpty( ) )
            {
                msg( "Decompress data containing removed IDs has zero size" )
                return null
            }
            return parseForIDArray( decompressedIDData )
        }

        // Reads big-endian ints, the ByteBuffer default, which is also what writeIDs writes. For
        // example, 10 bytes give 2 IDs and the last 2 bytes are ignored. Empty data gives maxIndex
        // -1, so the loop does not run and the result is an empty array.
        fun parseForIDArray( data: ByteArray ): Array<Int>
        {
            val buffer = java.nio.ByteBuffer.wrap( data )
            val pointCount = data.size / size_integer
            val newIDs = Array( pointCount ) { 0 }
            val maxIndex = pointCount - 1
            for( i in 0..maxIndex )
            {
                newIDs[ i ] = buffer.int
            }
            buffer.clear( )
            return newIDs
        }

        // A bundle location looks the name up among raw resources, and any other location opens a
        // file from getWriteableFile. Failures are reported through msg and give null instead of
        // throwing.
        fun getInputStream(context: Context,filename : String,location: storageLocation) : InputStream? {
            try
            {
                when(location)
                {
                    storageLocation.bundle ->
                    {

                        // getIdentifier returns 0 for an unknown name, and openRawResource then
                        // throws NotFoundException, so control falls through to the final null.
                        val resId = context.resources.getIdentifier ( filename, "raw", context.packageName)
                        try
                        {
                            return context.resources.openRawResource(resId)
                        }
                        catch(e: Resources.NotFoundException)
                        {
                            msg( "Exception id not found",resId , filename,e.message )
                            e.printStackTrace()
                        }
                    }

                    else ->
                    {
                        val f = getWriteableFile(context,filename,location)
                        if(f == null) return null
                        try
                        {
                            // The read fails here when the file does not exist yet, and that case
                            // is reported and turned into null.
                            return f.inputStream()
                        }
                        catch ( e: Exception )
                        {
                            msg("Could not open ",f.absolutePath,f.path )
                            return null
                        }
                    }
                }
            }
            catch(e : Exception)
            {
                msg( "Exception", e.message )
                e.printStackTrace(  )
            }

            return null
        }

        // use closes the stream on every path. A stream with no bytes available is treated like a
        // missing file and returns null, so callers cannot tell the two apart.
        fun getByteArray(context: Context,filename : String,location: storageLocation) : ByteArray?
        {
            try
            {
                val inputStream = getInputStream(context,filename,location) ?: return null

                inputStream.use {
                if( inputStream.available() > 0 )
                {
                    return getByteStreamFrom2( inputStream ).toByteArray()
                }
                else
                {
                    msg( "File exists with zero size", filename )
                }
                }
            }
            catch(e : Exception)
            {
                e.printStackTrace()
            }

            return null
        }

        // Puts each element into a buffer sized count times sizeElement, but only for Double, Int
        // and Short. For any other type the buffer stays all zero bytes. The buffer is returned at
        // its end position and is not flipped.
        private inline fun<reified T: Any> addSubBuffer(input: Array<T>,sizeElement: Int ) : ByteBuffer
        {
            val buffer = ByteBuffer.allocate( input.count() * sizeElement )
            when(T::class)
            {
                Double::class -> { for(value in input) { buffer.putDouble(value as Double)} }
                Int::class    -> { for(value in input) { buffer.putInt(   value as Int)} }
                Short::class  -> { for(value in input) { buffer.putShort( value as Short)} }
            }

            return buffer

            //this represents bytes without header or metadata, if we need that, our format needs to be updated
        }

        // Writes the IDs as raw big-endian ints; writeByteArrayToFile compresses them, and readIDs
        // undoes both steps.
        fun writeIDs( context: Context, IDs: Array<Int>, filename: String, location: storageLocation )
        {
            val buffer = ByteBuffer.allocate( IDs.size * size_integer )
            for( i in 0..IDs.size - 1 )
            {
                buffer.putInt( IDs[ i ] )
            }
            // Flipping sets position to 0 and limit to the bytes written. Without it the buffer
            // would have nothing remaining and an empty file would be written.
            buffer.flip( )
            writeByteArrayToFile( context, buffer, filename, location )
        }

        // Looks at the field names of R.raw that contain query and keeps the first two
        // underscore-separated parts of the first match. For example, "abc_def_ghi" gives
        // "abc_def". An empty string is returned when nothing matches or the first match has no
        // underscore.
        fun getRawFileRegexFilter( query: String ): String
        {
            val result = R.raw::class.java.fields.filter { it.name.contains( query ) }.map { it.name }

            for( s in result )
            {
                msg( "field", s )
            }

            result.firstOrNull()?.let {
                val names = it.split( "_" )

                if( names.size < 2 )
                {
                    msg( "Error: incorrect file name format", it)
                    return ""
                }

                return names[ 0 ] + "_" + names[ 1 ]
            }

            msg( "Warning: no file in raw containing query", query )

            return ""
        }

        enum class storageLocation() {bundle,internal_inaccessible,internal_accessible}

        // A bundle location has no writeable file, so it maps to null; that null is what makes
        // write attempts to bundled data fail.
        fun getWriteableFile( context: Context, filename: String, location: storageLocation ): File?
        {
            return when( location  )
            {
                storageLocation.internal_accessible -> getWriteableAccessibleDir(  context, filename )
                storageLocation.internal_inaccessible -> getWriteableDirInaccessible( context, filename )
                else -> null
            }
        }

        fun getWriteableDirInaccessible( context: Context, filename: String ): File
        {
            val inaccessibleDir = context.filesDir
            return java.io.File( inaccessibleDir, filename )
        }

        fun getWriteableAccessibleDir( context: Context, filename: String ): File?
        {
            if( !isExternalStorageWritable( ) )
            {
                msg( "No permission for external write" )
                return null
            }
            // Files go straight into the shared public Downloads directory under the given name.
            // Names made by makeFullFilename carry the tag that clearWriteableAccessibleDir looks
            // for.
            val accessibleDir = getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS )
            msg( "trying to write to", accessibleDir.absolutePath )
            return java.io.File( accessibleDir.absolutePath, filename )
        }

        // Clears the app's files directory and then the tagged files in Downloads; a failure in
        // one part is reported and does not stop the other.
        fun clearWriteableDir( context: Context )
        {
            clearWriteableInaccessibleDir( context )
            clearWriteableAccessibleDir( context )
        }

        // Deletes every entry in filesDir, not only this class's files. File.delete removes only
        // empty directories, so a subdirectory that still has content stays.
        fun clearWriteableInaccessibleDir( context: Context )
        {
            try
            {
                context.filesDir?.let {
                    it.listFiles()?.let {
                        if( it.size == 0 ) return
                        for( f in it )
                        {
                            f?.delete( )
                        }
                    }
                }
            }
            catch( e: Exception )
            {
                msg( e )
            }
        }

        fun clearWriteableAccessibleDir( context: Context )
        {
            // Only entries in public Downloads whose names carry filenameAndroidIdentifier are deleted.
            getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS )?.let {
                try
                {
                    it.listFiles()?.let {
                        if( it.size == 0 ) return
                        for( f in it )
                        {
                            if( f?.name?.contains( filenameAndroidIdentifier ) == true ) f.delete( )
                        }
                    }
                }
                catch( e: Exception )
                {
                    msg( e )
                }
            }
        }

        // Drains the buffer from its current position to its limit, so callers must flip it first.
        // It compresses the bytes and replaces the file's whole content. Bundle locations, or
        // Downloads without writable external storage, write nothing and only report the failure.
        fun writeByteArrayToFile( context: Context, buffer: ByteBuffer, filename: String, location: storageLocation )
        {
            val f: File? = when( location )
            {
                storageLocation.internal_accessible -> getWriteableAccessibleDir( context, filename )
                storageLocation.internal_inaccessible -> getWriteableDirInaccessible( context, filename )
                else -> null
            }

            if( f != null )
            {
                try
                {
                    val bos = ByteArrayOutputStream( )
                    val b = Channels.newChannel( bos )
                    // A channel write may take only part of the bytes, so the loop repeats until
                    // the buffer has nothing left.
                    do
                    {
                        val c = b.write( buffer )
                        msg( "write to channel", buffer.hasRemaining( ), c )
                    }
                    while ( buffer.hasRemaining( ) )

                    b.close( )
                    bos.flush( )
                    bos.close( )
                    val result = bos.toByteArray( )
                    f.writeBytes(compressor.compress(result))
                    msg( "write success", f.absolutePath )
                }
                catch( e: Exception )
                {
                    msg( "write exception", f.absolutePath, e.localizedMessage )
                    e.printStackTrace( )
                }
            }
            else
            {
                msg( "Unable to write to ", filename, "isExternal", location )
            }
        }

        // Uses Java serialization for the whole array, then compresses the bytes.
        // parseForStringProperties reads this format back. A FileNotFoundException is reported
        // here, and other exceptions reach the caller.
        fun writeStringArrayToFile(context: Context, data: Array<String>, filename: String, location: storageLocation )
        {
            val file = getWriteableFile(context,filename,location)

            if(file==null) return

            try
            {
                val bos = ByteArrayOutputStream()

                val oos = ObjectOutputStream(bos)
                oos.writeObject(data)
                oos.flush()
                oos.close()

                file.writeBytes(compressor.compress(bos.toByteArray()))

            }
            catch(e : FileNotFoundException)
            {
                msg( "cannot write to", filename )
                e.printStackTrace()
            }
        }


        /* Checks if external storage is available for read and write */
        fun isExternalStorageWritable( ): Boolean
        {
            return when( Environment.getExternalStorageState( ) )
            {
                Environment.MEDIA_MOUNTED -> true
                else -> false
            }
        }

        /* Checks if external storage is available to at least read */
        fun isExternalStorageReadable( ): Boolean
        {
            return Environment.getExternalStorageState( ) in
                    setOf( Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY )
        }

        fun read( input: InputStream ): Array<fullType>
        {
            return emptyArray( )
        }
    }
    // The per-point arrays share one index. After either constructor fills them they all have the
    // same length, and write and decompress depend on that.
    var longitude =Array<Double>(0){0.0}
    var latitude =Array<Double>(0){0.0}
    var mask =Array<maskType>(0){ maskType() }
    var ID =Array<Int>(0){0}
    var pinCode =Array<Short>(0){0}
    var name =Array<String>(0){""}
    var openingHours =Array<String>(0){""}
    var pricingNotes =Array<String>(0){""}
    var plugCounts =Array<String>(0){""}
    var plugOutputs =Array<String>(0){""}
    var paymentOptions =Array<String>(0){""}

    // Loads the binary file first and then the string file. If either file cannot be read, the
    // constructor returns early and the arrays that were not loaded stay empty, which readPoints
    // then rejects.
    constructor( context: Context, filename: String, location: storageLocation )
    {
        val fixedSizePropertyData = getByteArray( context, makeFullFilename(filename, fileNameSuffixFizedSize), location ) ?: return

        this.parseForFixedProperties( fixedSizePropertyData )

        val stringPropertyData = getByteArray(context, makeFullFilename(filename, fileNameSuffixStrings), location ) ?: return

        this.parseForStringProperties( stringPropertyData )
    }

    // Each point's info must have a String for all six keys. A missing key or a value that is not
    // a String throws, so the whole conversion fails instead of storing nulls.
    constructor(points: Array<fullType>){
        longitude = points.map{it.coordinate.x}.toTypedArray()
        latitude = points.map{it.coordinate.y}.toTypedArray()
        mask = points.map{it.mask}.toTypedArray()
        ID = points.map{it.identifiers.ID}.toTypedArray()
        pinCode = points.map{ it.identifiers.pinCode }.toTypedArray()

        name = points.map { (it.info[ "name" ] as? String)!! }.toTypedArray()
        openingHours = points.map { (it.info[ "openingHours" ] as? String)!! }.toTypedArray()
        pricingNotes = points.map { (it.info[ "pricingNotes" ] as? String)!! }.toTypedArray()
        plugCounts = points.map { (it.info[ "plugCounts" ] as? String)!! }.toTypedArray()
        plugOutputs = points.map { (it.info[ "plugOutputs" ] as? String)!! }.toTypedArray()
        paymentOptions = points.map { (it.info[ "paymentOptions" ] as? String)!! }.toTypedArray()
    }

     // Reads the layout made by writeFixedSizeTypes. The point count comes from dividing the
     // decompressed size by the bytes each point takes. Because the fields are read in blocks, the
     // read order must match the write order exactly or every value after the first difference
     // would be shifted.
     fun parseForFixedProperties(data: ByteArray )
     {
         val decompressedIDData = compressor.decompress( data )
         val buffer = java.nio.ByteBuffer.wrap( decompressedIDData )
         // Each point takes two doubles, one mask of maskBitWidth bytes, one int and one short, so
         // the record is 22 + maskBitWidth bytes.
         val addedSize = size_double + size_double + maskBitWidth + size_integer + size_short
         val pointCount = decompressedIDData.size / addedSize
         longitude = Array( pointCount ) { 0.0 }
         latitude = Array( pointCount ) { 0.0 }
         mask = Array( pointCount ) { maskType() }
         ID = Array( pointCount ) { 0 }
         pinCode = Array( pointCount ) { 0 }

         val maxIndex = pointCount - 1
         for( i in 0..maxIndex )
         {
             longitude[ i ] = buffer.double
         }
         for( i in 0..maxIndex )
         {
             latitude[ i ] = buffer.double
         }
         for( i in 0..maxIndex )
         {
             // Each mask is copied into a new array of its own, so no mask shares storage with the
             // underlying buffer.
             val maskData = ByteArray( maskBitWidth )
             buffer.get( maskData, 0, maskBitWidth )
             mask[ i ].fromByteArray( maskData )
         }
         for( i in 0..maxIndex )
         {
             ID[ i ] = buffer.int
         }
         for( i in 0..maxIndex )
         {
             pinCode[ i ] = buffer.short
         }
         buffer.clear( )
     }

     // Expects one serialized String array with six blocks of equal length, in the order that
     // writeStrings adds them. If the object read is not an Array<String>, the string arrays stay
     // unchanged.
     fun parseForStringProperties(data: ByteArray )
     {
        val decompressedData = compressor.decompress(data)

        val bis = ByteArrayInputStream(decompressedData)
        val oos = object : ObjectInputStream(bis)
        {
            // Only String[] and String may be resolved while reading. Any other class in the
            // stream raises InvalidClassException, which is not caught here and leaves the file
            // constructor.
            override fun resolveClass(desc: ObjectStreamClass): Class<*>
            {
                if( desc.name != Array<String>::class.java.name && desc.name != String::class.java.name )
                {
                    throw InvalidClassException( desc.name, "Unexpected class in string property data" )
                }
                return super.resolveClass(desc)
            }
        }
        val re = oos.readObject()  as? Array<String>
        oos.close()

        if(re!=null)
        {
            val allValues = re.toList()

            // For example, 12 strings give groupSize 2: name takes indices 0-1, openingHours 2-3
            // and so on, up to paymentOptions 10-11. If the count is not a multiple of six,
            // integer division drops the extra strings at the end.
            val groupSize = re.size/6

            this.name =allValues.subList(0*groupSize, 1*groupSize).toTypedArray()
            this.openingHours =allValues.subList(1*groupSize, 2*groupSize).toTypedArray()
            this.pricingNotes =allValues.subList(2*groupSize, 3*groupSize).toTypedArray()
            this.plugCounts =allValues.subList(3*groupSize, 4*groupSize).toTypedArray()
            this.plugOutputs =allValues.subList(4*groupSize, 5*groupSize).toTypedArray()
            this.paymentOptions =allValues.subList(5*groupSize, 6*groupSize).toTypedArray()
        }

    }


    // Writes two files under one base name, each with its own suffix, which matches the two reads
    // in the file constructor. An error in the binary write is reported there and does not stop
    // the string write.
    fun write(context: Context, filename: String, location: storageLocation ){
        writeFixedSizeTypes(context,filename, location)
        writeStrings(context,filename,location)
    }


    //efficiently write fixed sized types as binary
    fun writeFixedSizeTypes(context: Context, filename: String, location: storageLocation )
    {
        // The point count comes from longitude, so every other array must be at least as long or
        // indexing fails.
        val pointCount = longitude.size
        val addedSize = size_double + size_double + maskBitWidth + size_integer + size_short
        // The points are stored in blocks rather than one record after another. For 3 points the
        // file holds 24 bytes of longitudes, then 24 of latitudes, then 3×maskBitWidth of masks,
        // then 12 of IDs, then 6 of pin codes.
        val buffer = ByteBuffer.allocate( pointCount * addedSize )
        val maxIndex = pointCount - 1
        for( i in 0..maxIndex )
        {
            buffer.putDouble( longitude[ i ] )
        }
        for( i in 0..maxIndex )
        {
            buffer.putDouble( latitude[ i ] )
        }
        for( i in 0..maxIndex )
        {
            buffer.put( mask[ i ].toByteArray( ) )
        }
        for( i in 0..maxIndex )
        {
            buffer.putInt( ID[ i ] )
        }
        for( i in 0..maxIndex )
        {
            buffer.putShort( pinCode[ i ] )
        }
        // Without the flip, writeByteArrayToFile would find no remaining bytes and write an empty
        // file.
        buffer.flip( )

        writeByteArrayToFile(context,buffer, makeFullFilename(filename, fileNameSuffixFizedSize), location)
    }

    fun writeStrings(context: Context,filename: String,location: storageLocation)
    {
        // The order of the blocks here sets how parseForStringProperties divides the array on
        // reading; changing one needs the same change in the other.
        val allValues = mutableListOf<String>()
        allValues.addAll(this.name)
        allValues.addAll(this.openingHours)
        allValues.addAll(this.pricingNotes)
        allValues.addAll(this.plugCounts)
        allValues.addAll(this.plugOutputs)
        allValues.addAll(this.paymentOptions)

        writeStringArrayToFile(context,allValues.toTypedArray(), makeFullFilename(filename, fileNameSuffixStrings), location)
    }

    // Rebuilds one fullType per longitude entry and stores the six text fields under the same JSON
    // keys that the second constructor reads. This allows a write-then-read cycle to give back
    // matching info. Every string array must be at least as long as longitude.
    fun decompress():Array<fullType>{

        val result = Array(longitude.size){ fullType() }

        for(i in longitude.indices)
        {
            val info =  JSONObject()
            info.put("name", this.name[i])
            info.put("openingHours", this.openingHours[i])
            info.put("pricingNotes", this.pricingNotes[i])
            info.put("plugCounts", this.plugCounts[i])
            info.put("plugOutputs", this.plugOutputs[i])
            info.put("paymentOptions", this.paymentOptions[i])

            result[i] = fullType(
                point(this.longitude[i],this.latitude[i]),
                spotIDType(this.ID[i],this.pinCode[i]),
                info,
                this.mask[i]
            )

        }

        return result
    }

}
