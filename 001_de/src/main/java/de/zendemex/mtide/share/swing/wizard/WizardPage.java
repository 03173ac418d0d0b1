package de.zendemex.mtide.share.swing.wizard;

import javax.swing.JPanel;

/**
 * nextPage() and previousPage() return null at the ends of the chain. The dialog relies on that
 * null to disable Back or Next and to enable Finish.
 */
public interface WizardPage<T extends WizardData> {

    public String getBigTitle();

    public String getSmallTitle();

    public JPanel getContent();

    public void resetPage();

    /**
     * Validates entered data on this page. Throws an Exception with detailed
     * information on the validation resut.
     *
     * @throws Exception
     */
    public void validatePage() throws Exception;

    public void submitData(T data);

    public void fetchData(T data);

    public WizardPage<T> nextPage();

    public WizardPage<T> previousPage();

}
