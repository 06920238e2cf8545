/*
 * A shop banner that inflates its layout once and is then driven only through apply. A null model
 * collapses the whole view and clears the image. A non-null model shows the view, toggles the
 * notice text and hands the image URL, plus a drawable chosen by category, to the inner
 * BannerView. The notice click handler is installed separately and does not change on later apply
 * calls, so callers can set it once after construction.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.widget.BannerView
import com.quadavio.cloud.coreui.widget.LoadingView
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.shop.ShopBannerUi
import com.quadavio.cloud.home.shop.ShopCategory

/**
 * 商店 Banner：按分类使用回退图；可选活动公告按钮（点击见 [setOnNoticeClickListener]）。
 */
class ShopBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val bannerView: BannerView
    private val noticeView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_shop_banner, this, true)
        bannerView = findViewById(R.id.view_banner_content)
        noticeView = findViewById(R.id.tv_banner_notice)
        bannerView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        bannerView.setImageContentDescription(context.getString(R.string.shop_banner))
        // A smallest width of 600 dp counts as a tablet, and only then does the loading indicator
        // use the larger size; phones keep BannerView's own default.
        if (resources.configuration.smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP) {
            bannerView.setLoadingSize(LoadingView.Size.SIZE_40)
        }
    }

    fun apply(banner: ShopBannerUi?) {
        if (banner == null) {
            visibility = GONE
            bannerView.clearImage()
            noticeView.visibility = GONE
            return
        }
        visibility = VISIBLE
        noticeView.visibility = if (banner.showActivityNotice) VISIBLE else GONE
        bannerView.loadImage(banner.imageUrl, fallbackDrawableFor(banner.category))
    }

    fun setOnNoticeClickListener(listener: OnClickListener?) {
        // A handler is installed even when listener is null, and it then does nothing on click.
        noticeView.setOnDebouncedClickListener(this) {
            listener?.onClick(noticeView)
        }
    }

    private fun fallbackDrawableFor(category: ShopCategory): Int =
        when (category) {
            ShopCategory.PROMOTIONAL -> R.drawable.shop_banner_activity_default
            ShopCategory.REGULAR -> R.drawable.shop_banner_normal_default
        }

    private companion object {
        const val TABLET_SMALLEST_WIDTH_DP = 600
    }

}
