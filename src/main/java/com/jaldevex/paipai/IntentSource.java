package com.jaldevex.paipai;

/** The source of an Intent. */
enum IntentSource {
  /**
   * Values give the origin of the intent that started the scan.
   */
  NATIVE_APP_INTENT, // launched from a native app
  PRODUCT_SEARCH_LINK, // obtained through a Product Search HTTP referrer URI
  ZXING_LINK, // obtained through an HTTP referrer to zxing.appspot.com
  NONE // unknown provenance
}
