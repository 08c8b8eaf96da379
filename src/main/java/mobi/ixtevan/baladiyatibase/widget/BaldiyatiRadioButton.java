/*
 * A horizontal icon-and-label row that works as a selectable option. init inflates the children,
 * applies the XML text, icon and colour, aligns the label for the current language and installs a
 * click handler. Taps flip the selected state and report it through OnSelectionListener. The
 * overridden setSelected pushes that state down to the icon and label, so their state-list
 * drawables and colours follow it. setCanUnselectButton decides whether a second tap clears a
 * selected button, which lets a group act like ordinary radio buttons.
 */
package mobi.ixtevan.baladiyatibase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class BaldiyatiRadioButton extends LinearLayout {
    private OnSelectionListener listener;
    FFTextView textView;
    FFImageView iconView;
    String text = "";
    int icon;
    int textColor;

    private boolean canUnselect = true;

    public BaldiyatiRadioButton(Context context) {
        super(context);
        init(null);
    }

    public BaldiyatiRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

    }

    public BaldiyatiRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    /**
     * The layout is inflated into this view itself with attachToRoot true, so the lookups below
     * find the children directly. They must run before any setter, because every setter
     * dereferences textView or iconView.
     */
    public void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(ResourceIds.layout.item_radio_button, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.HORIZONTAL);

        iconView = (FFImageView) this.findViewById(ResourceIds.id.imageView_icon);
        textView = (FFTextView) this.findViewById(ResourceIds.id.textView_text);

        // Load attributes
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, ResourceIds.styleable.BaldiyatiRadioButton);

            // When an attribute is absent, the defaults apply: the radio selector drawable for the
            // icon and the colour selector for the text. Both are kept as resource ids, not
            // resolved values.
            icon = a.getResourceId(ResourceIds.styleable.BaldiyatiRadioButton_icon, ResourceIds.drawable.selector_radiobutton);
            textColor = a.getResourceId(ResourceIds.styleable.BaldiyatiRadioButton_text_color, ResourceIds.drawable.color_selector_radiobutton);
            setText(a.getString(ResourceIds.styleable.BaldiyatiRadioButton_text));
            setIcon(icon);
            setTextColor(textColor);

            a.recycle();
        }
        // Skipped in the layout editor preview; at runtime the label is aligned right or left
        // depending on LanguageHelper.isArabic.
        if (!isInEditMode()) {
            if (LanguageHelper.isArabic("")) {
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }

        // OnClick
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection changes only when a listener is set; without one, a tap leaves the
                // state untouched. A tap on a selected button clears it if canUnselect is true and
                // otherwise returns without notifying. A tap on an unselected button selects it.
                if (listener != null) {
                    if (v.isSelected() && canUnselect) {
                        v.setSelected(false);
                    } else if (v.isSelected()) {
                        return;
                    } else {
                        v.setSelected(true);
                    }
                    listener.onSelectionChanged(BaldiyatiRadioButton.this, v.isSelected());
                }
            }
        });
    }

    /**
     * Null or empty text is ignored, so this cannot clear the label, and the previous text stays
     * in both the field and the view.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
            textView.setText(text);
        }
    }

    public void setIcon(int resId) {
        this.icon = resId;
        iconView.setImageResource(resId);
    }

    /**
     * Takes a colour resource id, not a colour value, and loads it as a ColorStateList so the
     * label colour follows the state set by setSelected.
     */
    public void setTextColor(int resId) {
        this.textColor =  resId;
        textView.setTextColor(ContextCompat.getColorStateList(getContext(),resId));
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public void setCanUnselectButton(boolean value) {
        this.canUnselect = value;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        this.textView.setSelected(selected);
        this.iconView.setSelected(selected);

    }

    public interface OnSelectionListener {
        public void onSelectionChanged(View v, boolean checked);
    }
}
