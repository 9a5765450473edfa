/*
 * Callback that passes one operator plus a flag telling whether multiple selection is active.
 */
package com.velvilix.roadwaystravel.operator.listeners;

import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;

public interface OperatorSelectedListener {
    void onOperatorSelected(OperatorDTO.OperatorsBean operatorSelected, boolean isMultiSelect);
}
