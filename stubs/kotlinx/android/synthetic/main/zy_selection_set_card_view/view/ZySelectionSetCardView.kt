// Stand-in for the kotlin-android-extensions synthetic view accessors of layout zy_selection_set_card_view
// (the compiler plugin is not available to this build): each id as a findViewById property.
package kotlinx.android.synthetic.main.zy_selection_set_card_view.view

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.view.card.setlist.SetRecyclerView

val View.selectionRv: RecyclerView get() = findViewById<RecyclerView>(R.id.selectionRv)!!
val View.selectionDetailRv: SetRecyclerView get() = findViewById<SetRecyclerView>(R.id.selectionDetailRv)!!
val View.shadow: ImageView get() = findViewById<ImageView>(R.id.shadow)!!
