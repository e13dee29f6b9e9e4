/*
 * Adds no members; subclasses inherit user and common state from UserViewModel.
 */
package cn.misatix.hookup.viewmodel;

public class CoreViewModel extends UserViewModel {


}
