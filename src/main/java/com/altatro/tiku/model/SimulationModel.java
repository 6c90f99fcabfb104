/*
 * Mock exam list together with the user's VIP flag.
 */
package com.altatro.tiku.model;

public class SimulationModel {

	public boolean is_vip;
	public SimulationItemModel[] exams;
}
