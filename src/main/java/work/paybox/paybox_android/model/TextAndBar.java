/*
 * Carries one progress row's label, its maximum and current value, and two colour ints. Every
 * field is set once by the constructor and only read back through getters, so an instance does not
 * change after it is built.
 */
package work.paybox.paybox_android.model;

/**
 * One labelled progress row: the value is drawn against max with the given colours.
 */
public class TextAndBar {
    private String text;
    private float max;
    private float value;
    private int bgColor;
    private int progressColor;

    public TextAndBar(String text, float max, float value, int bgColor, int progressColor) {
        this.text = text;
        this.max = max;
        this.value = value;
        this.bgColor = bgColor;
        this.progressColor = progressColor;
    }

    public String getText() {
        return text;
    }

    public float getMax() {
        return max;
    }

    public float getValue() {
        return value;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getProgressColor() {
        return progressColor;
    }
}
