package callbacks;

/**
 * A page of the main screen's pager. refresh reloads its content; onSlide gets the share of the
 * page scrolled away while the pager is dragged.
 */
public interface PanelSlideListener {
    void refresh();

    void onSlide(float percent);
}
