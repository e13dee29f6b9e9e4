package cn.misatix.hookup.viewmodel;

/**
 * main page VM
 */
public class HomeViewModel extends CoreViewModel {
}
