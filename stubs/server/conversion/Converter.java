/*
 * Part of the replacement conversion server (see ConversionServer): the conversions themselves,
 * in their plainest real form, with Apache PDFBox and Apache POI.
 */
package conversion;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Converter {

    /** The text of each page of a PDF. */
    public static List<String> pdfPages(byte[] pdf) throws IOException {
        List<String> pages = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                pages.add(stripper.getText(document));
            }
        }
        return pages;
    }

    /** Each page's lines as paragraphs. */
    public static byte[] pdfToDocx(byte[] pdf) throws IOException {
        try (XWPFDocument document = new XWPFDocument()) {
            for (String page : pdfPages(pdf)) {
                for (String line : page.split("\\r?\\n")) {
                    document.createParagraph().createRun().setText(line);
                }
            }
            return write(document::write);
        }
    }

    /** Each text line a row. */
    public static byte[] pdfToXlsx(byte[] pdf) throws IOException {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            XSSFSheet sheet = workbook.createSheet();
            for (String page : pdfPages(pdf)) {
                for (String line : page.split("\\r?\\n")) {
                    sheet.createRow(sheet.getPhysicalNumberOfRows()).createCell(0).setCellValue(line);
                }
            }
            return write(workbook::write);
        }
    }

    /** A slide per page holding its text. */
    public static byte[] pdfToPptx(byte[] pdf) throws IOException {
        try (XMLSlideShow show = new XMLSlideShow()) {
            for (String page : pdfPages(pdf)) {
                XSLFTextBox box = show.createSlide().createTextBox();
                box.setAnchor(new Rectangle2D.Double(20, 20, 680, 500));
                box.setText(page.trim());
            }
            return write(show::write);
        }
    }

    /** The text of a doc, docx, xls, xlsx, ppt or pptx file. */
    public static String officeToText(byte[] office) throws IOException {
        try (POITextExtractor extractor = ExtractorFactory.createExtractor(new ByteArrayInputStream(office))) {
            return extractor.getText();
        }
    }

    /** The text laid out on pages in Helvetica, long lines wrapped. */
    public static byte[] textToPdf(String text) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            String plain = line.replace('\t', ' ').replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?");
            do {
                lines.add(plain.substring(0, Math.min(90, plain.length())));
                plain = plain.substring(Math.min(90, plain.length()));
            } while (!plain.isEmpty());
        }
        try (PDDocument document = new PDDocument()) {
            int perPage = 50;
            for (int first = 0; first < lines.size(); first += perPage) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 11);
                    content.setLeading(14);
                    content.newLineAtOffset(50, 740);
                    for (String line : lines.subList(first, Math.min(lines.size(), first + perPage))) {
                        content.showText(line);
                        content.newLine();
                    }
                    content.endText();
                }
            }
            return write(document::save);
        }
    }

    private interface Writer {
        void to(ByteArrayOutputStream out) throws IOException;
    }

    private static byte[] write(Writer writer) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.to(out);
        return out.toByteArray();
    }
}
