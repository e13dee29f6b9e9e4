/*
 * Adds no members; all state comes from UserViewModel.
 */
package cn.misatix.hookup.viewmodel;

public class LoginViewModel extends UserViewModel {
}
