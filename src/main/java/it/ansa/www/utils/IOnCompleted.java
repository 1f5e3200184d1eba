package it.ansa.www.utils;

/**
 * One step of the startup chain is done; result is its outcome (an order id, a push token, a status).
 */
public interface IOnCompleted {
	void onCompleted(String result);
}
