/*
 * Hook whose installation consists only of calling HookInstaller.install().
 */
package unnamed;

public class ApplicationHook extends HookBase {
    @Override
    public void install() {
        HookInstaller.install();
    }
}
