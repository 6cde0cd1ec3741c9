// Stand-in for Cloud Firestore: an in-process document database, seeded from seed.json beside this file.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.functions.PlainRenderer
import com.google.firebase.storage.LocalStorage
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier
import java.util.TreeMap

class FirebaseFirestoreException internal constructor(message: String) : FirebaseException(message)

fun interface ListenerRegistration {
    fun remove()
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge() = SetOptions(true)
    }
}

class FirebaseFirestore private constructor() {
    // Documents by full slash path; a collection's documents are those whose parent path is it.
    private val docs = TreeMap<String, Map<String, Any?>>()
    private val watches = mutableListOf<Pair<(String) -> Boolean, () -> Unit>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath.trim('/'))

    @Synchronized
    internal fun read(path: String) = docs[path]

    @Synchronized
    internal fun list(collectionPath: String) =
        docs.filterKeys { it.substringBeforeLast('/') == collectionPath }.toList()

    /** Writes (null deletes) and tells the listeners whose document or collection changed. */
    @Synchronized
    internal fun write(path: String, data: Map<String, Any?>?) {
        val old = docs[path]
        if (data == null) docs.remove(path) else docs[path] = data
        if (old != data) watches.filter { it.first(path) }.forEach { it.second() }
    }

    /** The listener gets the state now and after every change, on the main thread, until removed. */
    internal fun <T> watch(
        covers: (String) -> Boolean,
        take: () -> T,
        listener: (T?, FirebaseFirestoreException?) -> Unit
    ): ListenerRegistration {
        var live = true
        val emit = {
            val snapshot = take()
            Handler(Looper.getMainLooper()).post { if (live) listener(snapshot, null) }
            Unit
        }
        val entry = covers to emit
        synchronized(this) {
            watches.add(entry)
            emit()
        }
        return ListenerRegistration {
            live = false
            synchronized(this) { watches.remove(entry) }
        }
    }

    private fun seed() {
        val json = JSONObject(javaClass.getResourceAsStream("seed.json")!!.reader().use { it.readText() })
        for (collection in json.keys()) {
            val documents = json.getJSONObject(collection)
            for (id in documents.keys()) {
                val fields = documents.getJSONObject(id)
                val data = fields.keys().asSequence().associateWith { key ->
                    val value = fromJson(fields.get(key))
                    // "png:#RRGGBB" becomes the download URL of a plain image of that colour.
                    if (value is String && value.startsWith("png:#")) {
                        val rgb = value.substring(5).toInt(16)
                        LocalStorage.url(LocalStorage.write("seed/$collection/$id.png", PlainRenderer.png(rgb))).toString()
                    } else value
                }
                write("$collection/$id", stored(data) as Map<String, Any?>)
            }
        }
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> List(value.length()) { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        /**
         * getInstance here gives one in-memory database, filled from seed.json on first use,
         * whereas real Firestore reads the project's database on the server.
         */
        private val seeded by lazy { FirebaseFirestore().apply { seed() } }

        @JvmStatic
        fun getInstance() = seeded
    }
}

/** Copies a value the way Firestore keeps it: whole numbers as Long, decimals as Double. */
internal fun stored(value: Any?): Any? = when (value) {
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Map<*, *> -> HashMap(value.entries.associate { it.key as String to stored(it.value) })
    is Collection<*> -> ArrayList(value.map { stored(it) })
    else -> value
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val orderField: String?
) {
    /**
     * A second orderBy replaces the first, and there is no direction overload; real Firestore adds
     * each orderBy as a further sort key.
     */
    fun orderBy(field: String) = Query(db, path, field)

    /**
     * The task is already complete, so .result can be read at once; real get() completes later,
     * and reading its result before then throws.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit) =
        db.watch({ it.substringBeforeLast('/') == path }, ::snapshot, listener)

    // Without orderBy documents come by id; orderBy leaves out documents lacking the field.
    private fun snapshot(): QuerySnapshot {
        var entries = db.list(path)
        orderField?.let { field ->
            entries = entries.filter { it.second[field] != null }.sortedBy { sortKey(it.second[field]) }
        }
        return QuerySnapshot(entries.map { DocumentSnapshot(it.first.substringAfterLast('/'), it.second) })
    }

    @Suppress("UNCHECKED_CAST")
    private fun sortKey(value: Any?) = (if (value is Number) value.toDouble() else value) as Comparable<Any>
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path, null) {
    fun document(documentPath: String) = DocumentReference(db, "$path/${documentPath.trim('/')}")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun collection(collectionPath: String) = CollectionReference(db, "$path/${collectionPath.trim('/')}")

    fun set(data: Map<String, Any?>): Task<Void> = done { db.write(path, stored(data) as Map<String, Any?>) }

    /** Merge keeps the fields that data does not name. */
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> = done {
        val old = if (options.merge) db.read(path).orEmpty() else emptyMap()
        db.write(path, old + stored(data) as Map<String, Any?>)
    }

    fun update(field: String, value: Any?): Task<Void> {
        val old = db.read(path)
            ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
        // A dotted field name is kept here as one literal key, whereas real update reads the dots
        // as a path into nested maps.
        return done { db.write(path, old + (field to stored(value))) }
    }

    fun delete(): Task<Void> = done { db.write(path, null) }

    fun addSnapshotListener(listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit) =
        db.watch({ it == path }, { DocumentSnapshot(path.substringAfterLast('/'), db.read(path)) }, listener)

    private fun done(change: () -> Unit): Task<Void> {
        change()
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun size() = documents.size
}

class DocumentSnapshot internal constructor(val id: String, kept: Map<String, Any?>?) {
    // Each snapshot holds its own copy, so changing what it hands out leaves the database alone.
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any?>? = stored(kept) as Map<String, Any?>?

    fun exists() = data != null

    operator fun get(field: String) = data?.get(field)

    fun getString(field: String) = get(field) as String?

    fun getBoolean(field: String) = get(field) as Boolean?

    fun getLong(field: String) = (get(field) as Number?)?.toLong()

    /** Fills a class with a no-argument constructor (a data class with all defaults) by field name. */
    fun <T> toObject(valueType: Class<T>): T? {
        val fields = data ?: return null
        val target = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || !fields.containsKey(field.name)) continue
            val value = fields[field.name] ?: if (field.type.isPrimitive) continue else null
            field.isAccessible = true
            // Nested maps are assigned as they are and fields are set directly, whereas real
            // toObject converts a nested map into the field's class and uses setters.
            field.set(target, when (field.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> (value as Number).toInt()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> (value as Number).toLong()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> (value as Number).toDouble()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> (value as Number).toFloat()
                else -> value
            })
        }
        return target
    }
}
