package callbacks;

/**
 * The activity hosting a screen's fragment: it takes the fragment's back veto and handles the up
 * button as a back press.
 */
public interface ToolbarHost {
    void setBackVeto(EventLoader backVeto);

    void handleBack();
}
