// Stand-in for the kotlin-android-extensions synthetic view accessors of layout general_qa_top_view
// (the compiler plugin is not available to this build): each id as a findViewById property.
package kotlinx.android.synthetic.main.general_qa_top_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vivo.agent.R

val View.logoIv: ImageView get() = findViewById<ImageView>(R.id.logoIv)!!
val View.logo_layout: View get() = findViewById<View>(R.id.logo_layout)!!
val View.main_pic: ImageView get() = findViewById<ImageView>(R.id.main_pic)!!
val View.general_title: TextView get() = findViewById<TextView>(R.id.general_title)!!
val View.general_brief: TextView get() = findViewById<TextView>(R.id.general_brief)!!
val View.titleLayout: View get() = findViewById<View>(R.id.titleLayout)!!
