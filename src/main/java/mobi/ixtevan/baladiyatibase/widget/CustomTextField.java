/*
 * A titled text-input row. init inflates the layout, finds the title, edit field, background
 * container and separator, then applies the XML attributes through the same public setters that
 * callers use later. Outside the layout editor, the alignment of both title and field is chosen
 * from LanguageHelper.isArabic, and a tap anywhere on the row moves focus into the field. Callers
 * read the entered value with getText or reach the FFEditText directly through getTextField.
 */
package mobi.ixtevan.baladiyatibase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class CustomTextField extends LinearLayout {
    FFEditText textField;
    private FFTextView titleView;
    RelativeLayout topLayout;
    String text, hint, title;
    int backgroundRes;
    int state = 0;
    private View separator;
    private boolean hideSeparator;
    boolean disabled = false;

    public CustomTextField(Context context) {
        super(context);
        init(context, null);

    }

    public CustomTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(ResourceIds.layout.layout_custom_textfield, this, true);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);

        // Replaces any top padding given in XML with the medium padding dimension; the other three
        // sides keep their values.
        final int paddingTop = context.getResources().getDimensionPixelSize(ResourceIds.dimen.padding_medium);
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());


        textField = (FFEditText) this.findViewById(ResourceIds.id.text_field);
        topLayout = (RelativeLayout) this.findViewById(ResourceIds.id.top_layout);
        // Every instance inflates the same inner id, so with saving on, several fields on one
        // screen could restore one another's text. Turning it off leaves the content to whatever
        // setText supplies.
        textField.setSaveEnabled(false);
        titleView = (FFTextView) findViewById(ResourceIds.id.title_txt);
        separator = findViewById(ResourceIds.id.seperator);


        // Load attributes
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, ResourceIds.styleable.CustomTextField);

            text = a.getString(ResourceIds.styleable.CustomTextField_text);
            hint = a.getString(ResourceIds.styleable.CustomTextField_hint);
            title = a.getString(ResourceIds.styleable.CustomTextField_title);
            // Without this attribute, the row background defaults to the white colour resource.
            backgroundRes = a.getResourceId(ResourceIds.styleable.CustomTextField_custom_background, ResourceIds.color.white);
            hideSeparator = a.getBoolean(ResourceIds.styleable.CustomTextField_hide_seperator, false);
            disabled = a.getBoolean(ResourceIds.styleable.CustomTextField_disable, false);

            setText(text);
            setHint(hint);
            setTitle(title);
            if (hideSeparator) {
                hideSeparatorView();
            }

            setTextFieldBackground(backgroundRes);
            // Disabling turns off only the inner edit field; the row itself stays clickable and
            // still requests focus on a tap.
            if (disabled) {
                disable();
            }
            a.recycle();

        }

        if (!isInEditMode()) {
            if (LanguageHelper.isArabic("")) {
                titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                textField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                textField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textField.requestFocus();
            }
        });
    }

    public void disable() {
        textField.setEnabled(false);
    }

    public void hideSeparatorView() {
        separator.setVisibility(GONE);
    }

    public void setTextFieldBackground(int resid) {
        topLayout.setBackgroundResource(resid);
    }

    public String getText() {
        return this.textField.getText().toString();
    }

    public FFEditText getTextField() {
        return textField;
    }

    /**
     * A null value and the literal string "null" both clear the field, so a missing value that
     * went through String.valueOf or string concatenation shows as empty.
     */
    public void setText(String text) {
        if (text == null || text.equals("null")) {
            textField.setText("");
        } else {
            textField.setText(text);
        }
    }


    /**
     * The hint is parsed as HTML, using compact mode on API 24 and above and the older
     * single-argument call below that. A null or empty hint leaves the current hint unchanged.
     */
    public void setHint(String hint) {
        if (hint != null && hint.length() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textField.setHint(Html.fromHtml(hint, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textField.setHint(Html.fromHtml(hint));
            }
        }
    }

    /**
     * TextView.setInputType can swap the typeface, for instance to monospace for password types,
     * so the font module is reapplied afterwards. This requires the fonts feature to be registered
     * under feature_fonts.
     */
    public void setInputType(int type) {
        textField.setInputType(type);
        TypefaceFeature typeface = (TypefaceFeature) Framework.getModule(ResourceIds.id.feature_fonts);
        typeface.applyTypeface(textField);
    }

    /**
     * Replaces all existing input filters with one length filter, so a maxLength of 8 stops input
     * at 8 characters.
     */
    public void setMaxDigit(int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        textField.setFilters(filters);
    }

    public void setTitle(String title) {
        titleView.setTextOrGone(title);

    }
}
