/*
 * Callback contract for the activity that launches the brand, department, workplace and theme
 * tasks. Each task casts its activity to this interface and calls the matching method from
 * onPostExecute on the main thread. The network-backed lists arrive as null when their request
 * failed.
 */
package com.torvatia.liveinapi.tasks;

import com.torvatia.liveinapi.model.Brand;
import com.torvatia.liveinapi.model.Department;
import com.torvatia.liveinapi.model.Theme;
import com.torvatia.liveinapi.model.Workplace;

import java.util.List;

public interface OnTaskComplete {

    void onBrandsTaskCompleted(List<Brand> brands);

    void onDepartementTaskCompleted(List<Department> departments);

    void onWorkplaceTaskCompleted(List<Workplace> workplaces);

    void onThemesTaskCompleted(List<Theme> themes);

}
