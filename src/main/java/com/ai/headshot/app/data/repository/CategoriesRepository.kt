/*
 * Exposes three Firestore collections as LiveData lists that refresh whenever the collection
 * changes. Each method creates its own MutableLiveData and attaches a snapshot listener to one
 * collection. The listener maps every document into a model, copies the document id onto it, and
 * posts the resulting list. The generate variant also drops documents flagged as deleted and maps
 * them to GenerateModel instead of Category. Every call registers a separate listener and returns
 * a separate LiveData.
 */
package com.ai.headshot.app.data.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ai.headshot.app.data.model.Category
import com.ai.headshot.app.ui.screens.tabbar.generate.main_screen.model.GenerateModel
import com.google.firebase.firestore.FirebaseFirestore

class CategoriesRepository {

    private val firestore = FirebaseFirestore.getInstance()
    private val categoriesCollection = firestore.collection("realisticAiCategoriesXL")
    private val photoshootCategoriesCollection = firestore.collection("photoshoots")
    /**
     * Documents here map to GenerateModel rather than Category and may carry an isDeleted flag.
     */
    private val realisticImageCategoriesCollection = firestore.collection("realisticImagePromptExamples")

    fun getCategories(): LiveData<List<Category>> {
        val liveData = MutableLiveData<List<Category>>()

        // The listener fires once with the current contents and again on each later change, so the
        // returned LiveData keeps updating while the listener stays registered.
        categoriesCollection.addSnapshotListener { snapshot, exception ->

            if (exception != null) {
                Log.e("CategoriesRepository", "Error fetching categories", exception)
                // On error nothing is posted, so observers keep whatever list they last received.
                return@addSnapshotListener
            }

            // mapNotNull drops any document for which toObject returns null, and a null snapshot
            // yields an empty list.
            val categoryList = snapshot?.documents?.mapNotNull { document ->
                val category = document.toObject(Category::class.java)?.apply {
                    // The document id is not one of the stored fields, so it is set on the model
                    // after mapping.
                    id = document.id
                }
                Log.d("CategoriesRepository", "Fetched category: $category")
                category
            } ?: emptyList()

            // postValue can be called from any thread; several quick posts may reach observers as
            // only the last one.
            liveData.postValue(categoryList)
        }

        return liveData
    }


    /**
     * Same flow as getCategories, over the photoshoots collection and logged under a different
     * tag.
     */
    fun getPhotoshootCategories(): LiveData<List<Category>> {
        val liveData = MutableLiveData<List<Category>>()

        photoshootCategoriesCollection.addSnapshotListener { snapshot, exception ->

            if (exception != null) {
                Log.e("PhotoshootRepository", "Error fetching categories", exception)
                return@addSnapshotListener
            }

            val categoryList = snapshot?.documents?.mapNotNull { document ->

                val category = document.toObject(Category::class.java)?.apply {
                    id = document.id
                }
                Log.d("PhotoshootRepository", "Fetched category: $category")
                category
            } ?: emptyList()

            liveData.postValue(categoryList)
        }

        return liveData
    }

    fun getGenerateCategories(): LiveData<List<GenerateModel>> {
        val liveData = MutableLiveData<List<GenerateModel>>()

        realisticImageCategoriesCollection.addSnapshotListener { snapshot, exception ->
            if (exception != null) {
                Log.e("GenerateRepository", "Error fetching categories", exception)
                return@addSnapshotListener
            }

            val categoryList = snapshot?.documents?.mapNotNull { document ->
                val isDeleted = document.getBoolean("isDeleted") ?: false
                if (isDeleted) return@mapNotNull null  // Skip deleted items

                // Convert to GenerateModel and set id
                val category = document.toObject(GenerateModel::class.java)?.apply {
                    id = document.id
                }

                Log.d("GenerateRepository", "Fetched category: $category")
                category
            } ?: emptyList()

            liveData.postValue(categoryList)
        }

        return liveData
    }
}
