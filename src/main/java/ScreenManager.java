/**
 * The type of MenuController.screenManager, which nothing calls.
 */
public class ScreenManager {
}
