/*
 * Turns chat text into styled text where bracketed emoticon tokens, found by a regex, are drawn as
 * drawables sized from the TextView's text size, with optional link handling. The Expression enum
 * pairs each token with a drawable, and createHashMap copies these pairs into a static
 * token-to-resource map. findAllEmoticonElements lists every regex match with its offsets, and
 * setEmoticonSpans puts an ImageSpan over each match found in the map. getEmoticonsText caches the
 * result per size and text, setText applies it to a TextView, and stringToSpan builds the span for
 * a single emoticon.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
    /**
     * 聊天表情
     */
    public static enum Expression {
        U_E001("[微笑]", "", R.drawable.expression_001),
        U_E002("[撇嘴]", "", R.drawable.expression_002),
        U_E003("[色]", "", R.drawable.expression_003),
        U_E004("[发呆]", "", R.drawable.expression_004),
        U_E005("[得意]", "", R.drawable.expression_005),
        U_E006("[流泪]", "", R.drawable.expression_006),
        U_E007("[害羞]", "", R.drawable.expression_007),
        U_E008("[闭嘴]", "", R.drawable.expression_008),
        U_E009("[睡]", "", R.drawable.expression_009),
        U_E010("[大哭]", "", R.drawable.expression_010),
        U_E011("[尴尬]", "", R.drawable.expression_011),
        U_E0012("[发怒]", "", R.drawable.expression_012),
        U_E013("[调皮]", "", R.drawable.expression_013),
        U_E014("[呲牙]", "", R.drawable.expression_014),
        U_E015("[惊讶]", "", R.drawable.expression_015),
        U_E0016("[难过]", "", R.drawable.expression_016),
        U_E017("[酷]", "", R.drawable.expression_017),
        U_E018("[冷汗]", "", R.drawable.expression_018),
        U_E019("[抓狂]", "", R.drawable.expression_019),
        U_E0020("[吐]", "", R.drawable.expression_020),
        U_E021("[偷笑]", "", R.drawable.expression_021),
        U_E022("[愉快]", "", R.drawable.expression_022),
        U_E023("[白眼]", "", R.drawable.expression_023),
        U_E0024("[傲慢]", "", R.drawable.expression_024),
        U_E025("[饥饿]", "", R.drawable.expression_025),
        U_E026("[困]", "", R.drawable.expression_026),
        U_E027("[惊恐]", "", R.drawable.expression_027),
        U_E0028("[流汗]", "", R.drawable.expression_028),
        U_E029("[憨笑]", "", R.drawable.expression_029),
        U_E030("[悠闲]", "", R.drawable.expression_030),
        U_E031("[奋斗]", "", R.drawable.expression_031),
        U_E0032("[咒骂]", "", R.drawable.expression_032),
        U_E033("[疑问]", "", R.drawable.expression_033),
        U_E034("[嘘]", "", R.drawable.expression_034),
        U_E035("[晕]", "", R.drawable.expression_035),
        U_E0036("[疯了]", "", R.drawable.expression_036),
        U_E037("[衰]", "", R.drawable.expression_037),
        U_E038("[骷髅]", "", R.drawable.expression_038),
        U_E039("[敲打]", "", R.drawable.expression_039),
        U_E040("[再见]", "", R.drawable.expression_040),
        U_E041("[擦汗]", "", R.drawable.expression_041),
        U_E042("[抠鼻]", "", R.drawable.expression_042),
        U_E043("[鼓掌]", "", R.drawable.expression_043),
        U_E044("[糗大了]", "", R.drawable.expression_044),
        U_E045("[坏笑]", "", R.drawable.expression_045),
        U_E046("[左哼哼]", "", R.drawable.expression_046),
        U_E047("[右哼哼]", "", R.drawable.expression_047),
        U_E048("[哈欠]", "", R.drawable.expression_048),
        U_E049("[鄙视]", "", R.drawable.expression_049),
        U_E050("[委屈]", "", R.drawable.expression_050),
        U_E051("[快哭了]", "", R.drawable.expression_051),
        U_E052("[阴险]", "", R.drawable.expression_052),
        U_E053("[亲亲]", "", R.drawable.expression_053),
        U_E054("[吓]", "", R.drawable.expression_054),
        U_E055("[可怜]", "", R.drawable.expression_055),
        U_E056("[菜刀]", "", R.drawable.expression_056),
        U_E057("[西瓜]", "", R.drawable.expression_057),
        U_E058("[啤酒]", "", R.drawable.expression_058),
        U_E059("[篮球]", "", R.drawable.expression_059),
        U_E060("[乒乓]", "", R.drawable.expression_060),
        U_E061("[咖啡]", "", R.drawable.expression_061),
        U_E062("[饭]", "", R.drawable.expression_062),
        U_E063("[猪头]", "", R.drawable.expression_063),
        U_E064("[玫瑰]", "", R.drawable.expression_064),
        U_E065("[凋谢]", "", R.drawable.expression_065),
        U_E066("[嘴唇]", "", R.drawable.expression_066),
        U_E067("[爱心]", "", R.drawable.expression_067),
        U_E068("[心碎]", "", R.drawable.expression_068),
        U_E069("[蛋糕]", "", R.drawable.expression_069),
        U_E070("[闪电]", "", R.drawable.expression_070),
        U_E071("[炸弹]", "", R.drawable.expression_071),
        U_E072("[刀]", "", R.drawable.expression_072),
        U_E073("[足球]", "", R.drawable.expression_073),
        U_E074("[瓢虫]", "", R.drawable.expression_074),
        U_E075("[便便]", "", R.drawable.expression_075),
        U_E076("[月亮]", "", R.drawable.expression_076),
        U_E077("[太阳]", "", R.drawable.expression_077),
        U_E078("[礼物]", "", R.drawable.expression_078),
        U_E079("[拥抱]", "", R.drawable.expression_079),
        U_E080("[强]", "", R.drawable.expression_080),
        U_E081("[弱]", "", R.drawable.expression_081),
        U_E082("[握手]", "", R.drawable.expression_082),
        U_E083("[胜利]", "", R.drawable.expression_083),
        U_E0084("[抱拳]", "", R.drawable.expression_084),
        U_E085("[勾引]", "", R.drawable.expression_085),
        U_E086("[拳头]", "", R.drawable.expression_086),
        U_E087("[差劲]", "", R.drawable.expression_087),
        U_E088("[爱你]", "", R.drawable.expression_088),
        U_E089("[NO]", "", R.drawable.expression_089),
        U_E090("[OK]", "", R.drawable.expression_090),
        U_E091("[爱情]", "", R.drawable.expression_091),
        U_E092("[飞吻]", "", R.drawable.expression_092),
        U_E093("[跳跳]", "", R.drawable.expression_093),
        U_E094("[发抖]", "", R.drawable.expression_094),
        U_E095("[怄火]", "", R.drawable.expression_095),
        U_E096("[转圈]", "", R.drawable.expression_096),
        U_E097("[磕头]", "", R.drawable.expression_097),
        U_E098("[回头]", "", R.drawable.expression_098),
        U_E099("[跳绳]", "", R.drawable.expression_099),
        U_E100("[投降]", "", R.drawable.expression_100);


        private String resName;
        private String replaceName;
        private int resId;

        Expression(String resName, String replaceName, int resId) {
            this.resName = resName;
            this.replaceName = replaceName;
            this.resId = resId;
        }


        public String getResName() {
            return resName;
        }

        /**
         * The setters change the shared constant for the whole process; createHashMap does not
         * rebuild once the map size equals the constant count, so a token or resId changed after
         * the first lookup is not seen by getEmoticonsText.
         */
        public void setResName(String resName) {
            this.resName = resName;
        }

        public String getReplaceName() {
            return replaceName;
        }

        public void setReplaceName(String replaceName) {
            this.replaceName = replaceName;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Static token-to-resource map shared by all instances, filled lazily by createHashMap.
     */
    private static final Map<String, Integer> expressMap = new HashMap<>();
    /**
     * Matches '[' followed by one to three non-whitespace characters and ']'; the text "[微笑][撇嘴]"
     * yields two matches, at offsets 0-4 and 4-8.
     */
    public static String pattern = "\\[\\S{1,3}\\]";
    private Context mContext;
    /**
     * Keyed by span size and text, so each imageSpanSize gets its own spans.
     */
    private final FIFOLimitedMemoryCache<String, SpannableString> SPANNABLE_CACHE = new FIFOLimitedMemoryCache<>(100);

    public ExpressionUtil(Context context) {
        mContext = context;
    }

    /**
     * 获取TextView中表情图片的大小
     */
    public int getImageSpanSizeFromTextView(TextView tv) {
        // Emoticons are drawn at 1.3 times the text size, truncated: 40px text gives 52px images.
        return (int) (tv.getTextSize() * 1.3);
    }

    /**
     * 设置TextView中的text
     */
    public void setText(TextView tv, String text) {
        setTextEmojAndLink(tv, text, false);
    }

    /**
     * 设置TextView中的text
     *
     * @param needAddLinks 是否需要添加超链
     */
    public void setText(TextView tv, String text, boolean needAddLinks) {
        setTextEmojAndLink(tv, text, needAddLinks);
    }

    /**
     * Does nothing when tv or text is null. Links are added only to the SpannableStringBuilder
     * copy, so the cached entry keeps just its image spans. If adding links throws, the error is
     * logged and the copy is shown without the link movement method.
     */
    private void setTextEmojAndLink(TextView tv, String text, boolean needAddLinks) {
        if (tv != null && text != null) {
            SpannableString spannableString = getEmoticonsText(text, getImageSpanSizeFromTextView(tv));
            SpannableStringBuilder ssb = new SpannableStringBuilder(spannableString);
            if (needAddLinks) {
                try {
                    Spannable s = spannableString instanceof Spannable ? ssb : Spannable.Factory
                            .getInstance().newSpannable(text);
                    if (s != null) {
                        MyLinkifyUtil.addLinks(s);
                    }
                    tv.setText(ssb, TextView.BufferType.SPANNABLE);
                    tv.setMovementMethod(MyLinkMovementMethod.getInstance());
                } catch (Exception e) {
                    Logs.logE(e);
                    tv.setText(ssb, TextView.BufferType.SPANNABLE);
                }

            } else {
                tv.setText(ssb, TextView.BufferType.SPANNABLE);
            }
        }
    }


    public SpannableString getEmoticonsText(String text, int imageSpanSize) {
        // 进行缓存
        String cacheKey = imageSpanSize + ":" + text;
        SpannableString ss = SPANNABLE_CACHE.get(cacheKey);
        if (ss == null) {
            ss = new SpannableString(text);
            List<Element> emoticonsTextElements = findAllEmoticonElements(text);
            setEmoticonSpans(mContext, ss, emoticonsTextElements, imageSpanSize);
            SPANNABLE_CACHE.put(cacheKey, ss);
        }
        return ss;
    }


    /**
     * 设置表情图片
     */
    private void setEmoticonSpans(Context context, Spannable spannable, List<Element> emoticonsTextElements,
                                  int imageSpanSize) {
        // Drawables are shared within one call: a text with the same emoticon five times loads its
        // drawable once, and all five spans use that Drawable.
        SparseArray<Drawable> drawables = new SparseArray<>();
        for (Element element : emoticonsTextElements) {
            // Regex matches that are not known tokens stay plain text.
            if (expressMap.containsKey(element.string)) {
                spannable.setSpan(
                        createSizedImageSpan(context, drawables, expressMap.get(element.string), imageSpanSize),
                        element.start, element.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }


    /**
     * With a drawables cache, a resource already loaded in it is reused with the bounds it got
     * then; a null cache, as from stringToSpan, loads a fresh Drawable each time. The bounds shift
     * the image 2px right: size 52 gives left 2, top 0, right 54, bottom 52.
     */
    private ImageSpan createSizedImageSpan(Context context, SparseArray<Drawable> drawables, int resId, int imageSpanSize) {
        Drawable drawable = null;
        if (drawables != null) {
            drawable = drawables.get(resId);
        }
        if (drawable == null) {
            drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(2, 0, imageSpanSize + 2, imageSpanSize);
            if (drawables != null) {
                drawables.put(resId, drawable);
            }
        }
        return new ImageSpan(drawable);
    }

    /**
     * 获取现有字符串通过正则表达式得表情对应的元素
     */
    private List<Element> findAllEmoticonElements(CharSequence text) {
        return findAllEmoticonElements(text, 0);
    }

    /**
     * 获取现有字符串通过正则表达式得表情对应的元素
     */
    private List<Element> findAllEmoticonElements(CharSequence text, int startPoint) {
        if (text == null) {
            throw new IllegalArgumentException("Shouldn't be null");
        }
        createHashMap();
        List<Element> elementList = new ArrayList<>();
        // Compiled on each call from the public pattern field.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        while (m.find()) {
            elementList.add(new Element(m.start() + startPoint, m.end() + startPoint, m.group()));
        }

        return elementList;
    }

    /**
     * 通过HashMap<String,Integer>映射表情
     */
    private void createHashMap() {
        // expressMap is final and created with the class, so only the size test matters. The first
        // call finds the map empty and fills one entry per constant, and later calls return once
        // the size equals the constant count. If two constants shared a token, the size would stay
        // below the count and the map would be rebuilt on every call.
        if (expressMap == null || expressMap.size() == Expression.values().length) {
            return;
        }
        expressMap.clear();
        for (Expression ee : Expression.values()) {
            expressMap.put(ee.getResName(), ee.getResId());
        }
    }

    /**
     * 通过Expression获取span,可以动态设置span图片的大小
     */
    public SpannableString stringToSpan(Expression expression, TextView tv) {
        SpannableString spannableString = null;
        if (tv != null && expression != null) {
            ImageSpan span = createSizedImageSpan(tv.getContext(), null, expression.getResId(), getImageSpanSizeFromTextView(tv));
            spannableString = new SpannableString(expression.getResName());
            spannableString.setSpan(span, 0, expression.getResName().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

}
