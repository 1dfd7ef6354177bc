// Интерфейс для получения ProgressEvent
public interface ProgressListener {
    /** Функция вызывается, когда программа терминала выполнила задание,
	 *  извещает о стадии выполнения или завершилась
	 *  с сообщением об ошибке
	 */    
    public void progressHandler(ProgressEvent pe);
}
