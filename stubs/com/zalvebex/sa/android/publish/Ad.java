// Stand-in for StartApp's ad type (com.zalvebex.sa.android.publish.Ad, an obfuscated StartApp package).
package com.zalvebex.sa.android.publish;

public class Ad {
}
