/*
 * Encodes animated GIF drawables by writing their decoder's source bytes to a file, and offers a
 * file cache whose lookups always miss. The companion object collects static helpers for logging,
 * view searches, buffered writes, reflection, charset decoding, animator timing and feature
 * checks. It also keeps shared mutable state: a lazily created singleton, a cached record file and
 * the last seen local IP address, each read and written by the helpers that use it. Most helpers
 * stand alone, but hasLocalIpChanged depends on getLocalIp, and the tagged log helpers depend on
 * logTag.
 */
package app.media

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.lifecycle.ViewModel
import app.buffer.ByteBuffers
import app.cache.FileCache
import app.callback.ExceptionListener
import app.callback.Step
import app.encode.CacheKey
import app.encode.EncodeOptions
import app.encode.Encoder
import app.feature.Feature
import app.feature.FeatureCheck
import app.feature.Features
import app.gif.AnimatedDrawable
import app.resource.ResourceHolder
import app.shape.AlternateCorner
import app.shape.DefaultCorner
import app.shape.ShapeDrawable
import app.step.OutputSink
import app.step.StepContext
import app.step.StepController
import app.step.WriteTask
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.google.android.material.shape.ShapePath
import com.lt.plugin.EventListener
import com.lt.plugin.PluginContext
import com.lt.plugin.Tools
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.Collections
import kotlin.reflect.KClass

open class MediaUtils : FileCache, Encoder {
    open fun onPivotMoved(m: ShapePath, pivotX: Float, pivotY: Float) {
        throw NullPointerException()
    }

    /**
     * The source strategy keeps the original encoded bytes rather than a transformed result.
     */
    override fun getEncodeStrategy(options: EncodeOptions): EncodeStrategy = EncodeStrategy.SOURCE

    /**
     * Expects data to be a ResourceHolder that wraps an AnimatedDrawable; otherwise the casts
     * throw ClassCastException. It writes a read-only view of the decoder's data, so the shared
     * buffer's own position is left untouched, and it returns false only on IOException.
     */
    override fun encode(data: Any, file: File?, options: EncodeOptions): Boolean {
        val drawable: AnimatedDrawable = (data as ResourceHolder<*>).get() as AnimatedDrawable
        try {
            ByteBuffers.writeToFile(drawable.state.frameLoader.decoder.data.asReadOnlyBuffer(), file)
            return true
        } catch (e: IOException) {
            // The failure is logged only when the GifEncoder tag is loggable at WARN; otherwise
            // the false result is the only sign of it.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
        }
        return false
    }

    /**
     * Every lookup misses, so callers always treat the entry as absent.
     */
    override fun getFile(key: CacheKey): File? = null

    /**
     * Ignores the writer, so nothing is stored for the key.
     */
    override fun addListener(key: CacheKey, writer: DiskCache.Writer?) {

    }

    companion object {
        @JvmField
        var instance: MediaUtils? = null

        /**
         * Creates the shared instance only when create is true. With create false and no instance
         * yet it returns null, and an existing instance is returned whatever create is.
         */
        @JvmStatic
        fun getInstance(create: Boolean): MediaUtils? {
            if (instance == null && create) instance = MediaUtils()
            return instance
        }

        /**
         * Resolves record_audio.mp3 once and caches it in recordFile, so later calls return the
         * same File even when given a different context.
         */
        @JvmStatic
        fun getRecordFile(context: Context): File? {
            if (recordFile == null) {
                recordFile = Tools.resolveFile(context, "record_audio.mp3")
            }
            return recordFile
        }

        /**
         * Adds a fixed marker in front of the tag; logErrorTagged and logInfoTagged build their
         * tags through it.
         */
        @JvmStatic
        fun logTag(tag: String): String = "SecurityComp10201304: $tag"

        /**
         * Reports a missing recording to the listener as event 1 with "audio not exist" and false,
         * then returns false; a null listener simply gets no report. The non-null assertion throws
         * if getRecordFile returns null.
         */
        @JvmStatic
        fun checkAudioExists(context: PluginContext, listener: EventListener?): Boolean {
            if (!getRecordFile(context)!!.exists()) {
                if (listener != null) listener.onEvent(1, "audio not exist", false)
                return false
            }
            return true
        }

        /**
         * Runs findViewById on each direct child in child order and returns the first hit. The
         * given view's own id is not checked, and a view that is not a ViewGroup yields null.
         */
        @JvmStatic
        fun findViewByIdRecursive(id: Int, view: View?): View? {
            if (view is ViewGroup) {
                for (i in 0..<view.childCount) {
                    val child: View? = view.getChildAt(i).findViewById(id)
                    if (child != null) return child
                }
            }
            return null
        }

        /**
         * Copies bs into a newly allocated buffer, then flips it so that position 0 and limit
         * bs.size mark the bytes to send; without the flip, nothing would remain to read.
         */
        @JvmStatic
        fun sendData(n: OutputSink, bs: ByteArray, a: ExceptionListener) {
            val buf = StepController.allocate(bs.size)
            buf.put(bs)
            buf.flip()
            val k = StepController()
            k.add(buf)
            val request = WriteTask(n, k, a)
            n.setWriteCallback(request)
            request.write()
        }

        /**
         * Uses a fixed prefix that differs from logTag's, so these entries are tagged differently
         * from logInfoTagged output.
         */
        @JvmStatic
        fun logInfo(tag: String, message: String) {
            Log.i("SecurityComp10300301: $tag", message)
        }

        @JvmStatic
        fun logError(tag: String, message: String) {
            Log.e("SecurityComp10300301: $tag", message)
        }

        /**
         * Property form of KClass.java, which returns the primitive class for types such as Int.
         */
        @JvmStatic
        val <T : Any> KClass<T>.javaClass: Class<T> get() = java

        /**
         * Requires a public no-argument constructor declared on the class itself. A missing or
         * non-public constructor, or an abstract class, ends in a RuntimeException that names the
         * class.
         */
        @JvmStatic
        fun <T : ViewModel> Class<T>.newInstanceOf(): T {
            val constructor: Constructor<T>
            try {
                constructor = getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $this", e)
            }
            if (!Modifier.isPublic(constructor.modifiers)) {
                throw RuntimeException("Cannot create an instance of $this")
            }
            try {
                return constructor.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $this", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $this", e)
            }
        }

        @JvmStatic
        fun logErrorTagged(tag: String, message: String) {
            Log.e(logTag(tag), message)
        }

        /**
         * Maps a primitive class to its boxed type; for example, Int::class gives
         * java.lang.Integer and Boolean::class gives java.lang.Boolean. Non-primitive classes are
         * returned as they are.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        val <T : Any> KClass<T>.wrapperClass: Class<T>
            get() {
                val type: Class<*> = java
                return (if (type.isPrimitive) when (type.name) {
                    "boolean" -> Boolean::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "char" -> Char::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "double" -> Double::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "int" -> Int::class.javaObjectType
                    "void" -> Void::class.java
                    else -> type
                } else type) as Class<T>
            }

        /**
         * Only ShapeDrawable backgrounds are updated, and the assertion throws when view is null.
         */
        @JvmStatic
        fun updateShadowElevation(view: ViewGroup?) {
            val drawable: Drawable? = view!!.background
            if (drawable is ShapeDrawable) updateElevation(view, drawable)
        }

        /**
         * Throws NullPointerException with a fixed message when the receiver is null; otherwise it
         * does nothing.
         */
        @JvmStatic
        fun Any?.requireNonNull() {
            this.requireNonNullWithMessage("Argument must not be null")
        }

        // Passes buffered data to the emitter's current step until it is drained or paused
        @JvmStatic
        fun processPending(l: StepContext, k: StepController) {
            // d keeps the last step tried so the diagnostics after the loop can print it.
            var d: Step? = null
            // Each pass hands the buffer to the current step. The loop ends when the context is
            // paused, when no step is current, or when no data remains.
            while (!l.isPaused()) {
                d = l.currentStep() ?: break
                val i: Int = k.remaining
                if (i <= 0) {
                    break
                } else {
                    d.execute(l, k)
                    // A step that consumed nothing is tolerated only if it replaced itself or
                    // paused the context. For example, if remaining is 10 before and after, the
                    // same step is still current and there is no pause, the buffer is recycled and
                    // an exception is thrown.
                    if (i == k.remaining) {
                        if (d == l.currentStep()) {
                            if (l.isPaused()) continue
                            System.out.println("handler: $d")
                            k.recycle()
                            throw RuntimeException("mDataHandler failed to consume data, yet remains the mDataHandler.")
                        }
                    }
                }
            }
            // Data left over while not paused is recycled after the last step and the context are
            // printed, so it is discarded.
            if (k.remaining != 0 && !l.isPaused()) {
                System.out.println("handler: $d")
                System.out.println("emitter: $l")
                k.recycle()
            }
        }

        /**
         * True only for content URIs whose authority is the MediaStore authority; null yields
         * false.
         */
        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean = (uri != null)
                && (ContentResolver.SCHEME_CONTENT == uri.scheme)
                && (MediaStore.AUTHORITY == uri.authority)

        /**
         * Compares a fresh lookup with the cached localIp under the class lock and stores it when
         * different, so only the first call after an address change returns true.
         */
        @JvmStatic
        fun hasLocalIpChanged(): Boolean {
            val ip: String
            synchronized(MediaUtils::class.java) {
                ip = getLocalIp()
                if (ip != localIp) {
                    localIp = ip
                    return true
                }
            }
            return false
        }

        /**
         * Sets indices from fromIndex inclusive to toIndex exclusive to null. Equal bounds change
         * nothing, and bounds outside the array throw ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun clearRange(fromIndex: Int, toIndex: Int, array: Array<Any?>) {
            for (i in fromIndex..<toIndex) {
                array[i] = null
            }
        }

        @JvmStatic
        fun logInfoTagged(tag: String, message: String) {
            Log.i(logTag(tag), message)
        }

        /**
         * Collects every registered feature check whose name equals s exactly. An unknown name
         * throws, and the result is true when at least one match reports support.
         */
        @JvmStatic
        fun isFeatureEnabled(s: String): Boolean {
            val base = Features.BASE
            @Suppress("UNCHECKED_CAST")
            val all_FEATURES = Collections.unmodifiableSet(Feature.registered) as Collection<FeatureCheck>
            val set = HashSet<FeatureCheck>()
            for (e in all_FEATURES) {
                if (e.featureName() == s) set.add(e)
            }
            if (set.isEmpty()) throw RuntimeException("Unknown feature $s")
            for (e in set) {
                if (e.isSupported()) return true
            }
            return false
        }

        /**
         * Sums the elevation of every View ancestor; for example, a parent at 4f under a
         * grandparent at 2f gives 6f. Nothing happens without an enabled overlay, and the drawable
         * is invalidated only when the sum differs from parentElevation.
         */
        @JvmStatic
        fun updateElevation(view: View, g: ShapeDrawable) {
            val overlay = g.state.elevationOverlay
            if (overlay == null || !overlay.enabled) return
            g.state.run {
                var elevation = 0f
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    elevation += (parent as View).elevation
                    parent = (parent as View).parent
                }
                if (parentElevation != elevation) {
                    parentElevation = elevation
                    g.invalidateElevation()
                }
            }
        }

        /**
         * Null passes through as null; otherwise the bytes are decoded as UTF-8.
         */
        @JvmStatic
        val ByteArray?.decodeUtf8: String? get() = if (this == null) null else String(this, charset("UTF-8"))

        /**
         * An explicit encoding takes priority, then utf8 selects UTF-8. Otherwise Cp437 is tried,
         * and the platform default charset is used if Cp437 is unsupported.
         */
        @JvmStatic
        fun decodeString(bs: ByteArray, utf8: Boolean, encoding: Charset?): String = when {
            encoding != null -> String(bs, encoding)
            utf8 -> String(bs, Charsets.UTF_8)
            else -> try {
                String(bs, Charset.forName("Cp437"))
            } catch (e: UnsupportedCharsetException) {
                String(bs)
            }
        }

        /**
         * Type 1 selects AlternateCorner and any other value selects DefaultCorner; both are
         * returned as MediaUtils.
         */
        @JvmStatic
        fun getInstance(type: Int): MediaUtils = if (type == 1) AlternateCorner() else DefaultCorner()

        @JvmStatic
        fun Any?.requireNonNullWithMessage(message: String) {
            if (this == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Null passes through; otherwise the string is encoded as UTF-8.
         */
        @JvmStatic
        fun String?.stringToUtf8Bytes(): ByteArray? = if (this == null) null else toByteArray(Charset.forName("UTF-8"))

        /**
         * Connecting a UDP socket sends no packets but makes the system choose a route, so
         * localAddress reports the outgoing interface's address. Any IOException during setup
         * yields an empty string.
         */
        @JvmStatic
        fun getLocalIp(): String {
            val socket: DatagramSocket
            try {
                socket = DatagramSocket()
                socket.connect(InetAddress.getByName("114.114.114.114"), 53)
            } catch (e1: IOException) {
                e1.printStackTrace()
                return ""
            }
            val address = socket.localAddress
            socket.close()
            return address.hostAddress
        }

        /**
         * Delegates the lookup to AppCompat's ResourceManagerInternal.
         */
        @JvmStatic
        fun getDrawable2(context: Context, id: Int): Drawable? = ResourceManagerInternal.get().getDrawable(context, id)

        /**
         * Finds the latest end time among the animators; for example, delays 100 and 0 with
         * durations 300 and 250 give 400 ms. It then inserts a 0-to-0 ValueAnimator of that length
         * at index 0 so the set runs at least that long, which changes the caller's list.
         */
        @JvmStatic
        fun playTogetherWithDelay(set: AnimatorSet, list: ArrayList<Animator>) {
            var totalDuration: Long = 0
            for (index in 0..<list.size) {
                val node = list.get(index)
                totalDuration =
                    Math.max(totalDuration, node.getStartDelay() + node.getDuration())
            }

            // Adds the delay animator for use in playTogether()
            val delayAnimator = ValueAnimator.ofInt(0, 0)
            delayAnimator.setDuration(totalDuration)
            list.add(0, delayAnimator)
            set.playTogether(list)
        }

        /**
         * Throws IllegalArgumentException with message when condition is false.
         */
        @JvmStatic
        fun checkArgument(message: String, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * True for every method name except exactly "GET" and "HEAD"; matching is case-sensitive,
         * so "get" counts as having a body.
         */
        @JvmStatic
        val String.isRequestWithBody: Boolean get() = (this != "GET") && (this != "HEAD")

        /**
         * Last address recorded by hasLocalIpChanged.
         */
        @JvmField
        var localIp = ""

        @JvmField
        var appContext: Context? = null

        /**
         * Cache for getRecordFile, which keeps it once resolved.
         */
        @JvmField
        var recordFile: File? = null
    }
}
