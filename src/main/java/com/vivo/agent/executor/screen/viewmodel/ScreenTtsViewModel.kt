/*
 * Holds LiveData for a screen text-to-speech view: the list of items, positions, chapter numbers,
 * a total, a state code and text for the title, subtitle and hint. It has no logic. Other code
 * sets these values, and observers of the view read them.
 */
package com.vivo.agent.executor.screen.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean
import com.vivo.agent.executor.screen.bean.TimBreBean

class ScreenTtsViewModel: ViewModel(){
    /**
     * Changing the list in place does not notify observers. The list must be set again to publish
     * a change.
     */
    val ttsBeans = MutableLiveData<ArrayList<ScreenTtsBean>>()
    val position = MutableLiveData<Int>()
    val currentIndex = MutableLiveData<Int>()
    /** The novel chapter chosen in the catalogue and the one being read. */
    val selectedChapter = MutableLiveData<Int>()
    val readingChapter = MutableLiveData<Int>()
    val total = MutableLiveData<Int>()
    val state = MutableLiveData<Int>()
    val title = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    private val timBreData = MutableLiveData<TimBreBean>()
    val hint = MutableLiveData<String>()

    companion object
}
