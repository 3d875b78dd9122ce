package com.renbetix.svsfood;

public class CompactCalendarView {
    private boolean useThreeLetterAbbreviation;

    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation){
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
    }

    public void addEvent(Event e){}

    public class CompactCalendarViewListener
    {
    }
}
