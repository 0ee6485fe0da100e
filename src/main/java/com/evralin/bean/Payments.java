/*
 * Lazily created shared list of payment methods, loaded asynchronously from the shopping service
 * when first requested. Until the reply arrives the list is empty, and a successful reply replaces
 * it with the server's list.
 */
package com.evralin.bean;

import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.ShoppingService;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;
import java.util.List;

public class Payments {

	private static Payments paymentsInstance = null;
	/**
	 * Static, so the limit of three requests counts across all attempts made by this process.
	 */
	private static int request_time = 0;
	private static final int MAX_REQUEST_TIME = 3;
	private List<Payment> paymentList;

	private Payments() {
		paymentList = new ArrayList<Payment>();
		setList();
	}

	public static Payments sharePayments() {
		if (paymentsInstance == null) {
			paymentsInstance = new Payments();
		}
		return paymentsInstance;
	}

	public List<Payment> getPaymentList() {
		return paymentList;
	}

	/**
	 * An index outside the list throws, so callers should check the size first.
	 */
	public Payment getPayment(int atIndex) {
		return paymentList.get(atIndex);
	}

	/**
	 * Linear search that returns null when no payment has the id.
	 */
	public Payment getPaymentById(int id) {
		for (int i = 0; i < paymentList.size(); i++) {
			if (paymentList.get(i).getId() == id) {
				return paymentList.get(i);
			}
		}

		return null;
	}

	private void setList() {

		if (request_time < Payments.MAX_REQUEST_TIME) {
			request_time += 1;
			ShoppingService shopping = new ShoppingService();
			shopping.getPaymentWay(new BaseWebservice.OnReceiveWebserviceDataListener() {
				@Override
				public void onReceiveFromWebservice(WsResult<?> result) {
					if (result.isSuccess()) {
						paymentList = (List<Payment>) result.getResult();

						for (int i = 0; i < paymentList.size(); i++) {
							Payment payment = paymentList.get(i);
						}
					} else {
						// A failed reply starts another request, until three requests in total
						// have been made.
						setList();
					}
				}
			});
		}

	}

	private List<Payment> getOnLinePaymentList() {
		List<Payment> onLineList = new ArrayList<Payment>();
		for (Payment payment : paymentList) {
			if (payment.isOnline()) {
				onLineList.add(payment);
			}
		}
		return onLineList;
	}

	/**
	 * isAllOrder wins and returns the shared list itself; otherwise a new filtered list is built
	 * on each call.
	 */
	public List<Payment> getSpecificStatePaymentList(boolean isOnLine, boolean isAllOrder) {
		return isAllOrder ? getPaymentList() : (isOnLine ? getOnLinePaymentList() : getOffLinePaymentList());
	}

	private List<Payment> getOffLinePaymentList() {
		List<Payment> offLineList = new ArrayList<Payment>();
		for (Payment payment : paymentList) {
			if (!payment.isOnline()) {
				offLineList.add(payment);
			}
		}
		return offLineList;
	}

}
