/*
 * Tests PDFTools against small PDFs written into a temporary folder, where each page carries a
 * text label made of the file letter and page number. Every test builds beans as the window does,
 * adjusts include flags or sheet lists, passes them to addFiles and reads the written output back
 * as a space-separated label string, so the expected page order can be compared as text. The
 * output folder is the same temporary folder, which also lets tests look for leftover temporary
 * files and, on Linux, for descriptors still open on the inputs.
 */
package com.galnorix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFToolsTest
{

    /**
     * Fresh folder for each test, used for both inputs and outputs; JUnit removes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Each test gets its own PDFTools, since JUnit creates one instance per test method.
     */
    private PDFTools tools = new PDFTools();

    /**
     * Escribe letra.pdf con una etiqueta por hoja (A1, A2, ...) y la agrega como lo hace la ventana.
     */
    private PDFFileBean pdf(String letra, int paginas) throws Exception
    {
        File file = dir.resolve(letra + ".pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            for (int p = 1; p <= paginas; p++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream contenido = new PDPageContentStream(document, page)) {
                    contenido.beginText();
                    contenido.setFont(PDType1Font.HELVETICA, 12);
                    contenido.newLineAtOffset(50, 700);
                    // The label is the letter plus the page number, so page 2 of B reads B2.
                    contenido.showText(letra + p);
                    contenido.endText();
                }
            }
            document.save(file);
        }
        // Same constructor arguments as agregarPDF, so tests begin from the window's defaults and
        // change them through the setters.
        return new PDFFileBean(file, true, false, new String[0], true);
    }

    private String leer(String path) throws Exception
    {
        List<String> hojas = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(new File(path))) {
            PDFTextStripper stripper = new PDFTextStripper();
            // Extracts and trims one page at a time, so a three-page output labelled A1, B1, A2
            // reads "A1 B1 A2".
            for (int p = 1; p <= document.getNumberOfPages(); p++) {
                stripper.setStartPage(p);
                stripper.setEndPage(p);
                hojas.add(stripper.getText(document).trim());
            }
        }
        return String.join(" ", hojas);
    }

    /**
     * Cuenta los descriptores abiertos de este proceso que apuntan a file (Linux).
     */
    private long abiertos(File file) throws Exception
    {
        // Compared against the real path because descriptor links resolve to real paths, while the
        // temporary folder may be reached through a symbolic link.
        Path real = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void fullMergeOmiteArchivosNoIncluidos() throws Exception
    {
        PDFFileBean b = pdf("B", 2);
        b.setIncludeFile(false);
        tools.addFiles(Arrays.asList(pdf("A", 2), b, pdf("C", 1)));

        // B is unchecked, so only A and C pages appear, in list order.
        assertEquals("A1 A2 C1", leer(tools.fullMerge(dir.toString())));
    }

    @Test
    void mergePDFIntercaladoAlternaHojas() throws Exception
    {
        tools.addFiles(Arrays.asList(pdf("A", 3), pdf("B", 2)));

        // Alternation starts from A; once B runs out, A's last page follows on its own.
        assertEquals("A1 B1 A2 B2 A3", leer(tools.mergePDFIntercalado(dir.toString())));
    }

    @Test
    void mergePDFIntercaladoSaltaPortada() throws Exception
    {
        PDFFileBean a = pdf("A", 3);
        a.setIncludeFrontPage(true);
        tools.addFiles(Arrays.asList(a, pdf("B", 2)));

        // With the front-page flag on A, its first page is left out and the alternation starts
        // from A2.
        assertEquals("A2 B1 A3 B2", leer(tools.mergePDFIntercalado(dir.toString())));
    }

    @Test
    void quitarHojasBorraTemporales() throws Exception
    {
        PDFFileBean a = pdf("A", 5);
        a.setConfiguration(new String[]{"2", "4"});
        tools.addFiles(Arrays.asList(a));

        assertEquals("A1 A3 A5", leer(tools.quitarHojas(dir.toString())));
        // Besides the result, no file with the tmp_pdf_tools_ prefix may remain in the output
        // folder.
        assertEquals(0, Files.list(dir).filter(f -> f.getFileName().toString().startsWith("tmp_pdf_tools_")).count());
    }

    @Test
    void mergeManualSigueElOrdenDado() throws Exception
    {
        PDFFileBean a = pdf("A", 3);
        a.setConfiguration(new String[]{"3", "1"});
        PDFFileBean b = pdf("B", 2);
        b.setConfiguration(new String[]{"2"});
        tools.addFiles(Arrays.asList(a, b));

        // Sheets come out in the order given rather than page order, file by file.
        assertEquals("A3 A1 B2", leer(tools.mergeManual(dir.toString())));
    }

    @Test
    void mismoNombreEnOtraCarpeta() throws Exception
    {
        PDFFileBean a = pdf("A", 2);
        // Both inputs are named A.pdf in different folders; the second one holds B labels, so the
        // output shows which file each page came from.
        File otra = Files.createDirectory(dir.resolve("otra")).resolve("A.pdf").toFile();
        Files.move(pdf("B", 2).getFile().toPath(), otra.toPath());
        PDFFileBean b = new PDFFileBean(otra, true, false, new String[]{"2"}, true);
        a.setConfiguration(new String[]{"2"});
        tools.addFiles(Arrays.asList(a, b));

        // The same two beans go through three operations: interleaving ignores the sheet lists,
        // quitarHojas drops sheet 2 of each, and mergeManual keeps only sheet 2 of each.
        assertEquals("A1 B1 A2 B2", leer(tools.mergePDFIntercalado(dir.toString())));
        assertEquals("A1 B1", leer(tools.quitarHojas(dir.toString())));
        assertEquals("A2 B2", leer(tools.mergeManual(dir.toString())));
    }

    @Test
    void noDejaAbiertasLasEntradas() throws Exception
    {
        // Skips the test where /proc/self/fd does not exist, as outside Linux.
        assumeTrue(Files.isDirectory(Paths.get("/proc/self/fd")));
        PDFFileBean a = pdf("A", 3);
        a.setConfiguration(new String[]{"2"});
        tools.addFiles(Arrays.asList(a));

        // Zero before the first run shows that bean creation holds no descriptor; the later checks
        // require each operation to close its inputs.
        assertEquals(0, abiertos(a.getFile()));
        tools.mergePDFIntercalado(dir.toString());
        assertEquals(0, abiertos(a.getFile()));
        tools.quitarHojas(dir.toString());
        assertEquals(0, abiertos(a.getFile()));
    }

    @Test
    void archivoIlegibleNoCreaBean() throws Exception
    {
        File texto = Files.writeString(dir.resolve("texto.pdf"), "no es un pdf").toFile();

        // A text file with a .pdf name must fail at construction, which agregarPDF catches to
        // report the file and skip it.
        assertThrows(Exception.class, () -> new PDFFileBean(texto, true, false, new String[0], true));
    }
}
