/*
 * Orders ticket views by ascending position, then by ascending id; both fields must be non-null on
 * every item compared.
 */
package com.valnerio.helpdesk;

import com.valnerio.helpdesk.entity.TicketView;

import java.util.Comparator;

final class ViewPositionComparator implements Comparator<TicketView> {

    @Override
    public int compare(TicketView t1, TicketView t2) {
        int rel = t1.position.compareTo(t2.position);
        if (rel == 0) {
            rel = t1.id.compareTo(t2.id);
        }
        return rel;
    }

}
