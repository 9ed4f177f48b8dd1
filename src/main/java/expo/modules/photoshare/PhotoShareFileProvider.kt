package expo.modules.photoshare

import androidx.core.content.FileProvider

/**
 * Отдельный FileProvider для photo-share.
 */
class PhotoShareFileProvider : FileProvider()
