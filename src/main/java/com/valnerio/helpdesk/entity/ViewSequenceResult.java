package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * The user's own order of the ticket views: sequence is a comma list of view ids.
 */
public class ViewSequenceResult implements Serializable {
    private static final long serialVersionUID = -6013420829113457218L;
    public ViewSequence viewSequence;

    public static class ViewSequence implements Serializable {
        private static final long serialVersionUID = 2305386541290046523L;
        public String sequence;
    }
}
