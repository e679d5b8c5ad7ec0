// Stand-in for the kotlin-android-extensions synthetic view accessors of layout big_pic_top_view
// (the compiler plugin is not available to this build): each id as a findViewById property.
package kotlinx.android.synthetic.main.big_pic_top_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vivo.agent.R

val View.logoIv: ImageView get() = findViewById<ImageView>(R.id.logoIv)!!
val View.logo_layout: View get() = findViewById<View>(R.id.logo_layout)!!
val View.logo_shadow: View get() = findViewById<View>(R.id.logo_shadow)!!
val View.subTitleTv: TextView get() = findViewById<TextView>(R.id.subTitleTv)!!
val View.subjectTitleTv: TextView get() = findViewById<TextView>(R.id.subjectTitleTv)!!
val View.briefIcon: ImageView get() = findViewById<ImageView>(R.id.briefIcon)!!
val View.entrance: TextView get() = findViewById<TextView>(R.id.entrance)!!
val View.tabShadow: View get() = findViewById<View>(R.id.tabShadow)!!
val View.tab_layout: View get() = findViewById<View>(R.id.tab_layout)!!
